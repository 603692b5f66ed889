/*
 * Holds one scale type config, which OverlayScale's constructor unwraps.
 */
package io.anyline2.viewplugin.ar

import io.anyline2.viewplugin.ar.config.OverlayScaleConfig

data class OverlayScaleType(val overlayScaleTypeConfig: OverlayScaleConfig.OverlayScaleTypeConfig)
