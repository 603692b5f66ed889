/*
 * Converts in both directions through JSON text with a Moshi adapter: a JSONObject is stringified
 * and read into PluginConfig, and a PluginConfig is written out and parsed back into a JSONObject.
 */
package io.anyline2.di.config;

import androidx.annotation.NonNull;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.anyline.plugin.config.PluginConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginConfigProviderImpl implements PluginConfigProvider {

    final Moshi moshi = new Moshi.Builder().build();

    @Override
    public PluginConfig providePluginConfig(@NonNull JSONObject jsonConfig) throws IOException {
        final JsonAdapter<PluginConfig> adapter = moshi.adapter(PluginConfig.class);
        // Moshi parse failures surface here as IOException.
        return adapter.fromJson(jsonConfig.toString());
    }

    @Override
    public JSONObject toJsonObject(PluginConfig config) throws JSONException {
        final JsonAdapter<PluginConfig> adapter = moshi.adapter(PluginConfig.class);
        return new JSONObject(adapter.toJson(config));
    }
}
