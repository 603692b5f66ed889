package io.anyline2.di.uifeedback

import io.anyline2.di.context.ContextProvider
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig

/**
 * Default preset config provider. Builds the map of ui feedback presets
 * lazily from the internal preset asset files.
 */
object UIFeedbackConfigPresetListProviderImpl : UIFeedbackConfigPresetListProvider() {

    /**
     * The json asset files that are parsed for the internal presets. Later
     * files override presets of the same name from earlier files.
     */
    internal val internalPresetFiles = listOf(
        "anyline/uifeedback/presets/internal_uifeedback_config_custom_overlay_presets.json",
        "anyline/uifeedback/presets/internal_uifeedback_config_custom_trigger_presets.json",
        "anyline/uifeedback/presets/internal_uifeedback_config_custom_element_presets.json",
        "anyline/uifeedback/presets/internal_uifeedback_config_custom_presets.json"
    )

    /**
     * The default lazy mode is synchronized, so the files are parsed once, even if the first
     * access is concurrent.
     */
    private val presetMap: Lazy<MutableMap<String, UIFeedbackPresetDefinitionConfig>> = lazy(
        fun(): MutableMap<String, UIFeedbackPresetDefinitionConfig> {
            // A context must be available at first access. Any asset error is thrown from that
            // first call.
            val context = ContextProvider.getInstance()
            return mutableMapOf<String, UIFeedbackPresetDefinitionConfig>().also { map ->
                internalPresetFiles.forEach { presetFile ->
                    getFromAssetJsonFile(context, presetFile).forEach {
                        map[it.name] = it
                    }
                }
            }
        }
    )

    override fun provideUIFeedbackConfigCustomPresetMap(): MutableMap<String, UIFeedbackPresetDefinitionConfig> {
        // Returns the same mutable map on every call, so additions from addAssetFromJsonObject
        // persist.
        return presetMap.value
    }
}
