/*
 * Base for overlays placed around a visible area; each subclass decides when it is removed.
 */
package io.anyline2.viewplugin.ar

abstract class BaseOverlayView(var visibleOverlay: BaseVisibleOverlay?) {
    abstract fun shouldBeRemoved(): Boolean
}
