package io.anyline2.viewplugin.ar.uiFeedback

import android.view.View

import io.anyline2.di.config.JsonPojoProviderImpl
import io.anyline2.viewplugin.ar.config.UIFeedbackElementConfig

import org.json.JSONObject

/**
 * Holds a view together with the element configuration it belongs to.
 *
 * @param view the UI view to display
 */
data class UIFeedbackOverlayViewElementEventContent(
    val view: View,
    val element: UIFeedbackElementConfig
) {
    fun toJson(): JSONObject {
        // Only the element configuration is serialized. The view is not part of the JSON.
        val moshi = JsonPojoProviderImpl.moshi
        val configToJsonObjectAdapter = moshi.adapter(UIFeedbackElementConfig::class.java)
        return JSONObject(configToJsonObjectAdapter.toJson(element))
    }
}
