/*
 * One reported message with its severity: Info, Warning or Error.
 */
package io.anyline2.viewplugin.ar.uiFeedback

data class UIFeedbackOverlayInfoEntry(val level: Level, val message: String) {
    enum class Level { Info, Warning, Error }
}
