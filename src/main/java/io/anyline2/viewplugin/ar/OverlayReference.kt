package io.anyline2.viewplugin.ar

/**
 * What an overlay's coordinates refer to: the camera image, or the view.
 */
enum class OverlayReference { Image, View }
