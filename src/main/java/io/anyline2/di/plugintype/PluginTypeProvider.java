/*
 * Maps a JSON plugin config to a ScanController.PluginType. By default the lookup is
 * ScanController.getPluginTypeForJsonConfig. setInstance replaces it, and null restores the
 * default on the next getInstance.
 */
package io.anyline2.di.plugintype;

import io.anyline2.core.ScanController;

public interface PluginTypeProvider {

    ScanController.PluginType providePluginType(String jsonPluginConfig);

    class Factory {
        public static PluginTypeProvider getInstance() {
            if (instance == null) {
                instance = ScanController::getPluginTypeForJsonConfig;
            }
            return instance;
        }

        public static void setInstance(final PluginTypeProvider instance) {
            Factory.instance = instance;
        }

        private static PluginTypeProvider instance;
    }
}
