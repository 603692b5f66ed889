/*
 * Declares conversion between org.json objects and PluginConfig; Factory keeps one shared
 * instance, creating PluginConfigProviderImpl on first use unless setInstance supplied another.
 */
package io.anyline2.di.config;

import androidx.annotation.NonNull;

import io.anyline.plugin.config.PluginConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface PluginConfigProvider {

    PluginConfig providePluginConfig(@NonNull JSONObject jsonConfig) throws IOException;

    /**
     * Throws JSONException if the serialized config text does not parse as a JSON object.
     */
    JSONObject toJsonObject(PluginConfig config) throws JSONException;

    class Factory {
        public static PluginConfigProvider getInstance() {
            if (instance == null) {
                instance = new PluginConfigProviderImpl();
            }
            return instance;
        }

        public static void setInstance(final PluginConfigProvider instance) {
            Factory.instance = instance;
        }

        private static PluginConfigProvider instance;
    }
}
