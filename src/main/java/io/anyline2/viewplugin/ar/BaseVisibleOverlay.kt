package io.anyline2.viewplugin.ar

import io.anyline2.model.ALSquare

/**
 * The area that overlays are placed around, and what its coordinates refer to.
 */
data class BaseVisibleOverlay(val reference: OverlayReference, val coordinates: ALSquare)
