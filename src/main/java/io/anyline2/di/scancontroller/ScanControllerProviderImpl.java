/*
 * Resolves an AssetController for the config, builds the native controller from the nested
 * pluginConfig JSON plus that controller's asset and schema paths, then adds any reporting values.
 * The asset provider is fetched from its factory once, when this object is created.
 */
package io.anyline2.di.scancontroller;

import androidx.annotation.NonNull;

import io.anyline2.core.AnylineException;
import io.anyline2.core.PluginCallback;
import io.anyline2.core.ScanController;
import io.anyline2.di.assetcontroller.AssetControllerProvider;
import io.anyline2.legacy.trainer.AssetContext;
import io.anyline2.legacy.trainer.AssetController;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanControllerProviderImpl implements ScanControllerProvider {

    private final AssetControllerProvider assetControllerProvider = AssetControllerProvider.Factory.getInstance();

    @Override
    public ScanController provideScanController(@NonNull JSONObject jsonConfig, @NonNull PluginCallback pluginCallback, AssetContext assetContext) throws AnylineException, JSONException {
        // Runs before the JSON is read here, so a missing viewPluginConfig or pluginConfig already
        // throws JSONException inside the asset provider.
        final AssetController assetController = assetControllerProvider.provideAssetController(jsonConfig, assetContext);

        final JSONObject configJson = jsonConfig
                .getJSONObject("viewPluginConfig")
                .getJSONObject("pluginConfig");

        // Uses the four-argument constructor, so no checkSchema flag is given.
        final ScanController scanController = new ScanController(
                configJson.toString(),
                assetController.getPath(),
                assetController.getSchemaPath(),
                pluginCallback
        );

        final String reportingValues = assetController.getReportingValues();
        // Reporting values are optional; null skips the call.
        if (reportingValues != null) {
            scanController.addReportingValues(reportingValues);
        }

        return scanController;
    }
}
