/*
 * Declares how a full view config, a plugin callback and an optional asset context become a ready
 * ScanController; Factory shares one instance, defaulting to ScanControllerProviderImpl when none
 * was set before the first getInstance.
 */
package io.anyline2.di.scancontroller;

import androidx.annotation.NonNull;

import io.anyline2.core.AnylineException;
import io.anyline2.core.PluginCallback;
import io.anyline2.core.ScanController;
import io.anyline2.legacy.trainer.AssetContext;

import org.json.JSONException;
import org.json.JSONObject;

public interface ScanControllerProvider {

    /**
     * assetContext is not marked NonNull; the default implementation accepts null and then uses
     * the type-based asset path.
     */
    ScanController provideScanController(@NonNull JSONObject jsonConfig, @NonNull PluginCallback pluginCallback, AssetContext assetContext) throws AnylineException, JSONException;

    class Factory {
        public static ScanControllerProvider getInstance() {
            if (instance == null) {
                instance = new ScanControllerProviderImpl();
            }
            return instance;
        }

        public static void setInstance(final ScanControllerProvider instance) {
            Factory.instance = instance;
        }

        private static ScanControllerProvider instance;
    }
}
