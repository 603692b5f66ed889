package io.anyline2

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import io.anyline.plugin.result.PluginResult
import io.anyline2.image.AnylineImage
import org.json.JSONObject

/**
 * A container for a scan result.
 *
 * @property image `AnylineImage` with the image of the successful scan result
 */
class ScanResult(val image: AnylineImage, private val resultJson: String) {
    /**
     * The scan result as a `JSONObject`.
     */
    val result: JSONObject = JsonParser.getInstance().createJSONFromString(resultJson)

    /**
     * An `ID` String to identify the plugin that produced the result.
     */
    val pluginId: String = result.optString(PLUGIN_ID)

    /**
     * Contains the id assigned to the result, usable for error reporting
     */
    val blobKey: String = result.optString(BLOB_KEY)

    /**
     * A reference to this result but formatted as PluginResult.
     */
    val pluginResult: PluginResult
        get() = Moshi.Builder().build().adapter(PluginResult::class.java).fromJson(resultJson)
            ?: throw JsonDataException()

    /**
     * The image cropped to the crop rectangle of the plugin result.
     */
    val cutoutImage by lazy {
        // Cropped once, on first access. pluginResult is parsed again with a new Moshi on every
        // read and throws JsonDataException when the JSON is the literal null.
        image.crop(pluginResult.cropRect)
    }

    /**
     * Optionally contains an image cutout of a face.
     * Only available if the plugin used for scanning supports cropping out a face.
     */
    var faceImage: AnylineImage? = null;

    /**
     * Sends result message that was scanned to the backend for analysis.
     */
    @Throws(IllegalArgumentException::class)
    fun reportCorrectedResult(correctedResult: String) {
        // The corrected text is sent as a single-entry map under the key "result", keyed to this
        // result's blobKey.
        val correctedResultMap = HashMap<String, String>()
        correctedResultMap["result"] = correctedResult
        CorrectedResultReporting.Factory.getInstance()
            .reportCorrectedResult(blobKey, correctedResultMap)
    }

    /**
     * Sends result message that was scanned to the backend for analysis.
     */
    @Throws(IllegalArgumentException::class)
    fun reportCorrectedResult(correctedResult: String, apiKey: String?) {
        // This matches the overload above, but also passes apiKey, which may be null.
        val correctedResultMap = HashMap<String, String>()
        correctedResultMap["result"] = correctedResult
        CorrectedResultReporting.Factory.getInstance()
            .reportCorrectedResult(blobKey, correctedResultMap, apiKey)
    }

    /**
     * Read with optString, so a missing key leaves pluginId or blobKey as "".
     */
    companion object {
        private const val PLUGIN_ID = "pluginID"
        private const val BLOB_KEY = "blobKey"
    }
}
