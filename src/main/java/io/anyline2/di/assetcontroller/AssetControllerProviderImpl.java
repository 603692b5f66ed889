/*
 * Reuses the AssetController the updater already holds for the plugin id, or else builds one on a
 * path chosen from the plugin type or the asset context. Its three providers are read from their
 * factories when this object is built, so instances set on those factories later are not seen.
 */
package io.anyline2.di.assetcontroller;

import io.anyline2.core.ScanController;
import io.anyline2.di.anylineupdater.AnylineUpdaterProvider;
import io.anyline2.di.assetutil.AssetUtilProvider;
import io.anyline2.di.context.ContextProvider;
import io.anyline2.di.plugintype.PluginTypeProvider;
import io.anyline2.legacy.trainer.AssetContext;
import io.anyline2.legacy.trainer.AssetController;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetControllerProviderImpl implements AssetControllerProvider {

    private final AssetUtilProvider assetUtilProvider = AssetUtilProvider.Factory.getInstance();
    private final AnylineUpdaterProvider anylineUpdaterProvider = AnylineUpdaterProvider.Factory.getInstance();
    private final PluginTypeProvider pluginTypeProvider = PluginTypeProvider.Factory.getInstance();

    @Override
    public AssetController provideAssetController(JSONObject jsonConfig, AssetContext assetContext) throws JSONException {
        // Throws JSONException if viewPluginConfig, pluginConfig or the id string is missing.
        JSONObject jsonPluginConfig = jsonConfig
                .getJSONObject("viewPluginConfig")
                .getJSONObject("pluginConfig");

        String pluginId = jsonPluginConfig.getString("id");

        AssetController assetController = anylineUpdaterProvider.provideAnylineUpdater().getControllerForPluginId(pluginId);
        if (assetController == null) {
            ScanController.PluginType pluginType = pluginTypeProvider.providePluginType(jsonPluginConfig.toString());
            String assetPath = assetUtilProvider.provideAssetUtil().getAssetPathForPlugin(pluginType);
            // An asset context overrides the type-based path, which is still computed first; asset
            // id "abc" gives filesDir + "/abc".
            if (assetContext != null) {
                assetPath = ContextProvider.getInstance().getFilesDir() + "/" + assetContext.getAssetId();
            }
            assetController = new AssetController(ContextProvider.getInstance(), assetPath);
        }

        return assetController;
    }
}
