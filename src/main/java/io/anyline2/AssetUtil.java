/*
 * Locates SDK files. getAnylineAssetsJson reads a config JSON from the APK assets, honouring the
 * SDK's asset path prefix, and getAssetPathForPlugin names the directory under the app's files
 * directory that holds a plugin type's module.
 */
package io.anyline2;

import android.content.Context;

import io.anyline2.core.ScanController;
import io.anyline2.di.context.ContextProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

    /**
     * Reads a JSON file of the app's assets, below the SDK's asset path prefix when one is set.
     */
    public static JSONObject getAnylineAssetsJson(Context context, String fileName) throws IOException, JSONException {
        String prefix = AnylineSdk.INSTANCE.getAssetPathPrefix();
        // With the prefix "anyline", the file "barcode_view_config.json" is read as
        // "anyline/barcode_view_config.json"; with no prefix, the name is used as is.
        String path = prefix.isEmpty() ? fileName : prefix + "/" + fileName;
        // try-with-resources closes the asset stream even when reading or parsing throws.
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two 8 KB reads still decodes correctly.
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /**
     * The directory that AnylineSdk.init copies the plugin type's module assets into.
     */
    public String getAssetPathForPlugin(ScanController.PluginType pluginType) {
        String module;
        switch (pluginType) {
            case BARCODE: module = "module_barcode"; break;
            case ID: module = "module_id"; break;
            case OCR: module = "module_anyline_ocr"; break;
            case METER: module = "module_energy"; break;
            case LICENSE_PLATE: module = "module_license_plate"; break;
            // Any plugin type not named above falls to the tire module.
            default: module = "module_tire"; break;
        }
        // For example, BARCODE gives the files directory followed by /anyline/module_barcode.
        return ContextProvider.getInstance().getFilesDir() + "/anyline/" + module;
    }
}
