/*
 * Stand-in for the native core (stubs/), a Robolectric shadow of io.anyline2.core.coreJNI: images,
 * the plugin callback directors, the licence check and the asset service. The licence check stands
 * in for a licence server that always refuses: init throws LicenseKeyInvalid and the licence never
 * initializes. The asset service keeps an asset folder in step with the reporting server stand-in,
 * which serves /v1/assets/{asset id}/asset.info (JSON: assetVersion, assetID, files, reportingValues)
 * and the files that it names. TrainerUtil fetches a project's config from the same server, at
 * /v1/projects/{project id}/config.json (JSON with a viewConfig, a ScanView config).
 * Natives not written here are Robolectric's no-ops.
 */
package stubs.core;

import io.anyline2.core.AnylineImage;
import io.anyline2.core.AssetDelegate;
import io.anyline2.core.LicenseException;
import io.anyline2.core.PluginCallback;
import io.anyline2.core.coreJNI;
import io.anyline2.core.license_error_codes;
import io.anyline2.reporting.NetworkImplementation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@Implements(coreJNI.class)
public class ShadowCoreJNI {

    /** An RGBA image of the core. */
    static final class Image {
        final byte[] rgba;
        final long width;
        final long height;

        Image(byte[] rgba, long width, long height) {
            this.rgba = rgba;
            this.width = width;
            this.height = height;
        }
    }

    @Implementation
    protected static long new_AnylineImage(byte[] buffer, long width, long height) {
        return NativeHeap.add(new Image(buffer, width, height));
    }

    @Implementation
    protected static void delete_AnylineImage(long pointer) {
        NativeHeap.delete(pointer);
    }

    @Implementation
    protected static byte[] AnylineImage_getBuffer(long pointer, AnylineImage image) {
        return NativeHeap.<Image>get(pointer).rgba;
    }

    @Implementation
    protected static long AnylineImage_getWidth(long pointer, AnylineImage image) {
        return NativeHeap.<Image>get(pointer).width;
    }

    @Implementation
    protected static long AnylineImage_getHeight(long pointer, AnylineImage image) {
        return NativeHeap.<Image>get(pointer).height;
    }

    @Implementation
    protected static long new_PluginCallback() {
        return NativeHeap.add(new Object());
    }

    @Implementation
    protected static void delete_PluginCallback(long pointer) {
        NativeHeap.delete(pointer);
    }

    @Implementation
    protected static void PluginCallback_director_connect(PluginCallback callback, long pointer, boolean memOwn, boolean weakGlobal) {
        NativeHeap.put(pointer, callback);
    }

    @Implementation
    protected static long LicenseCheck_getInstance() {
        return 0;
    }

    @Implementation
    protected static void LicenseCheck_init(long pointer, String licenseKey, String filesPath, String packageName, String platform, NetworkImplementation network, String reportingConfig) throws LicenseException {
        throw new LicenseException(license_error_codes.LicenseKeyInvalid.swigValue(), license_error_codes.LicenseKeyInvalid.toString());
    }

    @Implementation
    protected static boolean LicenseCheck_isInitialized(long pointer) {
        return false;
    }

    @Implementation
    protected static String LicenseCheck_getLicenseString(long pointer) {
        return "";
    }

    /** An asset folder, the delegate that hears about updates, and where updates come from. */
    static final class Assets {
        final String assetId;
        final File folder;
        final AssetDelegate delegate;
        final NetworkImplementation network;
        volatile boolean cancelled;

        Assets(String assetId, File folder, AssetDelegate delegate, NetworkImplementation network) {
            this.assetId = assetId;
            this.folder = folder;
            this.delegate = delegate;
            this.network = network;
        }

        JSONObject localInfo() throws IOException, JSONException {
            File info = new File(folder, "asset.info");
            return info.isFile() ? new JSONObject(new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
        }

        JSONObject remoteInfo() throws IOException, JSONException {
            return new JSONObject(network.get("/v1/assets/" + assetId + "/asset.info"));
        }
    }

    @Implementation
    protected static long new_AssetService(String assetContextJson, String path, AssetDelegate delegate, NetworkImplementation network) throws JSONException {
        JSONObject context = new JSONObject(assetContextJson);
        String assetId = context.optString("assetId");
        return NativeHeap.add(new Assets(assetId.isEmpty() ? context.optString("projectId") : assetId, new File(path), delegate, network));
    }

    @Implementation
    protected static void delete_AssetService(long pointer) {
        NativeHeap.delete(pointer);
    }

    @Implementation
    protected static String AssetService_getFilesJsonString(long pointer) {
        JSONArray files = new JSONArray();
        String[] names = NativeHeap.<Assets>get(pointer).folder.list();
        for (int i = 0; names != null && i < names.length; i++) {
            files.put(names[i]);
        }
        return files.toString();
    }

    @Implementation
    protected static String AssetService_getLocalValue(long pointer, String key) throws IOException, JSONException {
        return NativeHeap.<Assets>get(pointer).localInfo().optString(key, null);
    }

    @Implementation
    protected static String AssetService_getReportingValues(long pointer) throws IOException, JSONException {
        JSONObject values = NativeHeap.<Assets>get(pointer).localInfo().optJSONObject("reportingValues");
        return values == null ? null : values.toString();
    }

    /** Tells the delegate whether the server holds another asset version than the folder. */
    @Implementation
    protected static void AssetService_checkForUpdates(long pointer) throws IOException, JSONException {
        Assets assets = NativeHeap.get(pointer);
        String local = assets.localInfo().optString("assetVersion");
        assets.delegate.onAssetUpdateAvailable(!assets.remoteInfo().optString("assetVersion").equals(local));
    }

    /** Downloads each file that the server's asset.info names, then the asset.info itself. */
    @Implementation
    protected static void AssetService_update(long pointer) throws JSONException {
        Assets assets = NativeHeap.get(pointer);
        assets.cancelled = false;
        try {
            JSONObject info = assets.remoteInfo();
            JSONArray files = info.optJSONArray("files");
            assets.folder.mkdirs();
            for (int i = 0; files != null && i < files.length(); i++) {
                if (assets.cancelled) {
                    assets.delegate.onAssetUpdateError("The update was cancelled");
                    return;
                }
                String file = files.getString(i);
                String content = assets.network.get("/v1/assets/" + assets.assetId + "/" + file);
                Files.write(new File(assets.folder, file).toPath(), content.getBytes(StandardCharsets.UTF_8));
                assets.delegate.onAssetDownloadProgress(assets.assetId, (i + 1f) / files.length());
            }
            Files.write(new File(assets.folder, "asset.info").toPath(), info.toString().getBytes(StandardCharsets.UTF_8));
            assets.delegate.onAssetUpdateFinished();
        } catch (IOException e) {
            assets.delegate.onAssetUpdateError(e.getMessage());
        }
    }

    @Implementation
    protected static void AssetService_cancel(long pointer) {
        NativeHeap.<Assets>get(pointer).cancelled = true;
    }

    /** The project (or, without one, the asset id) and stage that an asset context names. */
    @Implementation
    protected static String TrainerUtil_parseContext(String assetContextJson) throws JSONException {
        JSONObject context = new JSONObject(assetContextJson);
        return new JSONObject().put("projectId", context.optString("projectId", context.optString("assetId")))
                .put("stage", context.optString("stage")).toString();
    }

    /** The project's config from the server; a project that it does not know is an error, as a native one is. */
    @Implementation
    protected static String TrainerUtil_getProjectConfig(String context, NetworkImplementation network) throws JSONException {
        String projectId = new JSONObject(context).getString("projectId");
        try {
            return network.get("/v1/projects/" + projectId + "/config.json");
        } catch (IOException e) {
            throw new RuntimeException("No config for project " + projectId + ": " + e.getMessage(), e);
        }
    }
}
