package io.anyline2;

import io.anyline2.legacy.trainer.AssetController;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the asset controllers of plugins whose assets are updated, by plugin id.
 */
public class AnylineUpdater {
    private final Map<String, AssetController> controllers = new HashMap<>();

    public synchronized AssetController getControllerForPluginId(String pluginId) {
        return controllers.get(pluginId);
    }

    public synchronized void setControllerForPluginId(String pluginId, AssetController controller) {
        controllers.put(pluginId, controller);
    }
}
