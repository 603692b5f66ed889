/*
 * Wraps a scale config and writes its value and type into JSON under fixed attribute names.
 */
package io.anyline2.viewplugin.ar

import io.anyline2.viewplugin.ar.config.OverlayScaleConfig
import org.json.JSONObject

data class OverlayScale(
        val overlayScaleConfig: OverlayScaleConfig
) {
    /**
     * Builds the config from a float and a type wrapper; the float is widened to double.
     */
    constructor(scaleValue: Float, scaleType: OverlayScaleType) :
            this(OverlayScaleConfig().apply {
                this.scaleValue = scaleValue.toDouble()
                this.scaleType = scaleType.overlayScaleTypeConfig
            })

    enum class JsonAttributes(private val jsonName: String) {
        ScaleValue("scaleValue"),
        ScaleType("scaleType");

        fun getAttributeName(): String = jsonName
    }

    /**
     * Writes the set fields into json, keeping what it already holds for the others.
     */
    fun mergeToJson(json: JSONObject) {
        overlayScaleConfig.scaleValue?.let { json.put(JsonAttributes.ScaleValue.getAttributeName(), it) }
        // The type is stored as its value() result, not as the enum itself.
        overlayScaleConfig.scaleType?.let { json.put(JsonAttributes.ScaleType.getAttributeName(), it.value()) }
    }
}
