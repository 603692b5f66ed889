/*
 * Defines how a config and an optional asset context yield an AssetController; Factory keeps one
 * shared instance and creates AssetControllerProviderImpl on the first getInstance unless
 * setInstance supplied one.
 */
package io.anyline2.di.assetcontroller;

import io.anyline2.legacy.trainer.AssetContext;
import io.anyline2.legacy.trainer.AssetController;

import org.json.JSONException;
import org.json.JSONObject;

public interface AssetControllerProvider {

    AssetController provideAssetController(JSONObject jsonConfig, AssetContext assetContext) throws JSONException;

    class Factory {
        public static AssetControllerProvider getInstance() {
            if (instance == null) {
                instance = new AssetControllerProviderImpl();
            }
            return instance;
        }

        public static void setInstance(final AssetControllerProvider instance) {
            // Passing null makes the next getInstance create a new default.
            Factory.instance = instance;
        }

        private static AssetControllerProvider instance;
    }
}
