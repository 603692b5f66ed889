/*
 * Holds the PluginConfig that the provider parses from the plugin's JSON object, and exposes the
 * start delay, cancel-on-result flag and id from it. An IOException during parsing is rethrown
 * unchecked, so a bad config fails construction. toJsonObject serializes the config back through
 * the same provider.
 */
package io.anyline2.plugin;

import io.anyline.plugin.config.PluginConfig;
import io.anyline2.di.config.PluginConfigProvider;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanPluginConfig {
    private PluginConfig pluginConfig;

    public ScanPluginConfig(JSONObject scanPluginConfig) {
        try {
            this.pluginConfig = PluginConfigProvider.Factory.getInstance().providePluginConfig(scanPluginConfig);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getStartScanDelay(){
        return pluginConfig.getStartScanDelay();
    }

    public boolean shouldCancelOnResult() {
        return pluginConfig.getCancelOnResult();
    }

    public String getId() {
        return pluginConfig.getId();
    }

    public JSONObject toJsonObject() throws JSONException {
        return PluginConfigProvider.Factory.getInstance().toJsonObject(pluginConfig);
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

}
