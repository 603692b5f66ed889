package io.anyline2.di.uifeedback

import android.content.Context
import io.anyline2.di.config.JsonPojoProviderImpl
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig
import org.json.JSONObject

/**
 * Base class for providers of ui feedback preset definitions, keyed by
 * preset name.
 */
abstract class UIFeedbackConfigPresetListProvider {

    /**
     * Returns the map of ui feedback preset configs, keyed by preset name.
     */
    abstract fun provideUIFeedbackConfigCustomPresetMap():
            MutableMap<String, UIFeedbackPresetDefinitionConfig>

    /**
     * Reads the asset file [assetFileName] and deserializes the entries of its
     * "presetDefinitions" array.
     *
     * Returns the list of deserialized [UIFeedbackPresetDefinitionConfig] objects
     */
    protected fun getFromAssetJsonFile(
        context: Context,
        assetFileName: String
    ): List<UIFeedbackPresetDefinitionConfig> {
        // Throws if the asset is missing; use closes the reader even when reading fails.
        val jsonString = context.assets.open(assetFileName).bufferedReader().use {
            it.readText()
        }
        // Malformed JSON throws here, so one bad asset file fails the whole call.
        val jsonObject = JSONObject(jsonString)
        // Without a "presetDefinitions" array, the result is empty rather than an error.
        return ArrayList<UIFeedbackPresetDefinitionConfig>().also { list ->
            jsonObject.optJSONArray("presetDefinitions")?.let { jsonArray ->
                (0 until jsonArray.length()).forEach { index ->
                    val entry = jsonArray.getJSONObject(index)
                    // A new adapter is built for each entry. A non-object entry throws in
                    // getJSONObject before this point.
                    val config = JsonPojoProviderImpl.moshi.adapter(
                        UIFeedbackPresetDefinitionConfig::class.java
                    ).fromJson(entry.toString())
                    // Entries that deserialize to null are skipped silently.
                    if (config != null) {
                        list.add(config)
                    }
                }
            }
        }
    }

    /**
     * Deserializes the "presetDefinitions" entries of [jsonObject] and adds
     * them to the preset map, keyed by their name.
     */
    internal fun addAssetFromJsonObject(jsonObject: JSONObject) {
        // This is the provider's live map, so the entries added below stay visible to later
        // lookups.
        val assetMap = provideUIFeedbackConfigCustomPresetMap()

        val config = ArrayList<UIFeedbackPresetDefinitionConfig>().also { list ->
            jsonObject.optJSONArray("presetDefinitions")?.let { jsonArray ->
                (0 until jsonArray.length()).forEach { index ->
                    val entry = jsonArray.getJSONObject(index)
                    val configEntry = JsonPojoProviderImpl.moshi.adapter(
                        UIFeedbackPresetDefinitionConfig::class.java
                    ).fromJson(entry.toString())
                    if (configEntry != null) {
                        list.add(configEntry)
                    }
                }
            }
        }

        config.forEach {
            // A name already in the map, whether built in or added earlier, is replaced by the new
            // entry.
            assetMap[it.name] = it
        }
    }

}
