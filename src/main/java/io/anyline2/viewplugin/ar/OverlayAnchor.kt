/*
 * Splits one of the nine anchor configs into a horizontal and a vertical part, worked out on each
 * read. For example, BOTTOM_LEFT gives LEFT and BOTTOM.
 */
package io.anyline2.viewplugin.ar

import io.anyline2.viewplugin.ar.config.OverlayConfig.OverlayAnchorConfig

/**
 * Where an overlay sits relative to its reference rect, split into a horizontal and a vertical part.
 */
data class OverlayAnchor(val overlayAnchorConfig: OverlayAnchorConfig) {
    enum class XAnchor { LEFT, CENTER, RIGHT }

    enum class YAnchor { TOP, CENTER, BOTTOM }

    val xAnchor: XAnchor
        get() = when (overlayAnchorConfig) {
            // TOP_CENTER, CENTER and BOTTOM_CENTER fall through to CENTER.
            OverlayAnchorConfig.TOP_LEFT, OverlayAnchorConfig.CENTER_LEFT, OverlayAnchorConfig.BOTTOM_LEFT -> XAnchor.LEFT
            OverlayAnchorConfig.TOP_RIGHT, OverlayAnchorConfig.CENTER_RIGHT, OverlayAnchorConfig.BOTTOM_RIGHT -> XAnchor.RIGHT
            else -> XAnchor.CENTER
        }

    val yAnchor: YAnchor
        get() = when (overlayAnchorConfig) {
            // CENTER_LEFT, CENTER and CENTER_RIGHT fall through to CENTER, so CENTER is centred on
            // both axes.
            OverlayAnchorConfig.TOP_LEFT, OverlayAnchorConfig.TOP_CENTER, OverlayAnchorConfig.TOP_RIGHT -> YAnchor.TOP
            OverlayAnchorConfig.BOTTOM_LEFT, OverlayAnchorConfig.BOTTOM_CENTER, OverlayAnchorConfig.BOTTOM_RIGHT -> YAnchor.BOTTOM
            else -> YAnchor.CENTER
        }
}
