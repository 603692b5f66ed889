package io.anyline2.viewplugin.ar.uiFeedback

import org.json.JSONArray
import org.json.JSONObject

/**
 * Collects what the UI feedback reports about its config and its elements.
 */
class UIFeedbackOverlayInfoReporter {
    private val entries = mutableListOf<UIFeedbackOverlayInfoEntry>()

    @Synchronized
    fun reportMessage(info: UIFeedbackOverlayInfoEntry) {
        entries.add(info)
    }

    @Synchronized
    fun hasErrors(): Boolean = entries.any { it.level == UIFeedbackOverlayInfoEntry.Level.Error }

    /**
     * Returns {"messages":[{"level":..., "message":...}]}, or null while nothing was reported.
     */
    @Synchronized
    fun toJson(): JSONObject? {
        if (entries.isEmpty()) return null
        val messages = JSONArray()
        entries.forEach { messages.put(JSONObject().put("level", it.level.name).put("message", it.message)) }
        return JSONObject().put("messages", messages)
    }
}
