/*
 * Parses a view plugin JSON into its cutout, scan feedback, optional UI feedback and required
 * plugin sections, keeping the source JSON for toJsonObject. A missing cutoutConfig falls back to
 * a full-frame cutout, and a missing scanFeedbackConfig keeps the default.
 */
package io.anyline2.viewplugin;

import io.anyline2.plugin.ScanPluginConfig;

import org.json.JSONObject;

public class ScanViewPluginConfig {

    public CutoutConfig cutoutConfig = new CutoutConfig();

    public ScanFeedbackConfig scanFeedbackConfig = new ScanFeedbackConfig();

    public JSONObject uiFeedbackJsonConfig = null;

    public ScanPluginConfig scanPluginConfig;
    public float scale = 1.0f;

    public JSONObject toJsonObject() {
        return configJson;
    }

    /**
     * Returned unchanged by toJsonObject.
     */
    private JSONObject configJson;

    public ScanViewPluginConfig(JSONObject viewPluginConfig) {
        try {
            this.configJson = viewPluginConfig;

            if (viewPluginConfig.has("cutoutConfig")) {
                this.cutoutConfig = new CutoutConfig(viewPluginConfig.getJSONObject("cutoutConfig"));
            } else {
                this.cutoutConfig = CutoutConfig.provideFullFrameCutoutConfig();
            }

            if (viewPluginConfig.has("scanFeedbackConfig")) {
                this.scanFeedbackConfig = new ScanFeedbackConfig(viewPluginConfig.getJSONObject("scanFeedbackConfig"));
            }

            if (viewPluginConfig.has("uiFeedbackConfig")) {
                this.uiFeedbackJsonConfig = viewPluginConfig.getJSONObject("uiFeedbackConfig");
            }

            // pluginConfig is required: getJSONObject throws when it is absent, and like every
            // failure here that becomes an IllegalArgumentException carrying only the message.
            this.scanPluginConfig = new ScanPluginConfig(viewPluginConfig.getJSONObject("pluginConfig"));

        } catch (Exception ex) {
            throw new IllegalArgumentException("Unable to create a new ScanViewPluginConfig. Check your ViewConfig for errors! Exception: " + ex.getMessage());
        }
    }
}
