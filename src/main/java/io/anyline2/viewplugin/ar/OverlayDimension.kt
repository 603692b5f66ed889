/*
 * Wraps one OverlayDimensionConfig that holds a scale config for the X axis and one for the Y
 * axis. Instances come either from a config directly or from two OverlayScale values.
 * asOrderedList gives the two axes in the order they are resolved. mergeToJson writes both scales
 * under the "scaleX" and "scaleY" keys.
 */
package io.anyline2.viewplugin.ar

import io.anyline2.viewplugin.ar.config.OverlayDimensionConfig
import io.anyline2.viewplugin.ar.config.OverlayScaleConfig
import org.json.JSONObject

data class OverlayDimension(
        val overlayDimensionConfig: OverlayDimensionConfig
) {
    /**
     * Builds a fresh config and points its scaleX and scaleY at the overlayScaleConfig of the
     * given scales.
     */
    constructor(scaleX: OverlayScale, scaleY: OverlayScale) :
            this(OverlayDimensionConfig().apply {
                this.scaleX = scaleX.overlayScaleConfig
                this.scaleY = scaleY.overlayScaleConfig
            })

    enum class JsonAttributes(private val jsonName: String) {
        ScaleX("scaleX"),
        ScaleY("scaleY");

        fun getAttributeName(): String = jsonName
    }

    // When Y keeps the ratio, X has to be resolved first (and the other way round).
    internal fun asOrderedList(): List<Pair<OverlayAxis, OverlayScale>> =
        if (overlayDimensionConfig.scaleY.scaleType == OverlayScaleConfig.OverlayScaleTypeConfig.KEEP_RATIO) {
            listOf(
                    Pair(OverlayAxis.X, OverlayScale(overlayDimensionConfig.scaleX)),
                    Pair(OverlayAxis.Y, OverlayScale(overlayDimensionConfig.scaleY))
            )
        } else {
            // Every Y scale type other than KEEP_RATIO puts Y before X, even when X itself is
            // KEEP_RATIO.
            listOf(
                    Pair(OverlayAxis.Y, OverlayScale(overlayDimensionConfig.scaleY)),
                    Pair(OverlayAxis.X, OverlayScale(overlayDimensionConfig.scaleX))
            )
        }

    fun mergeToJson(json: JSONObject) {
        JsonAttributes.ScaleX.let {
            // Merges into the nested object already under this key when there is one, instead of
            // replacing it. Otherwise it starts from an empty object, and the put below attaches
            // it.
            val obj = json.optJSONObject(it.getAttributeName()) ?: JSONObject()
            OverlayScale(overlayDimensionConfig.scaleX).mergeToJson(obj)
            json.put(it.getAttributeName(), obj)
        }

        JsonAttributes.ScaleY.let {
            val obj = json.optJSONObject(it.getAttributeName()) ?: JSONObject()
            OverlayScale(overlayDimensionConfig.scaleY).mergeToJson(obj)
            json.put(it.getAttributeName(), obj)
        }
    }

}
