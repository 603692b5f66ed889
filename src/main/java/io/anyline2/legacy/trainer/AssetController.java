package io.anyline2.legacy.trainer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;

import io.anyline2.core.AssetDelegate;
import io.anyline2.core.AssetService;
import io.anyline2.core.TrainerUtil;
import io.anyline2.di.reporting.NetworkInterfaceProvider;
import io.anyline2.legacy.AnylineWorkerThreadPool;
import io.anyline2.legacy.ArgumentException;
import io.anyline2.legacy.products.ProductContext;
import io.anyline2.legacy.util.AssetUtil;
import io.anyline2.reporting.NetworkImplementation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;

public class AssetController extends AssetDelegate {

    private final String tag = getClass().getName();

    private final Object lock = new Object();

    private NetworkImplementation networkImplementation;
    private AssetService assetService;
    private AssetContext assetContext;
    private IAssetDelegate callback;
    private boolean locked = false;

    private String reportingValues;

    public String path;

    private String schemaPath;
    private String filesDir;

    /**
     * These forwarders are invoked by the AssetService created in setupAssetUpdate. callback must
     * have been set there.
     */
    @Override
    public void onAssetDownloadProgress(String packageInfoId, float progress) {
        callback.onAssetDownloadProgress(packageInfoId, progress);
    }

    @Override
    public void onAssetUpdateAvailable(boolean isUpdateAvailable) {
        callback.onAssetUpdateAvailable(isUpdateAvailable);
    }

    @Override
    public void onAssetUpdateError(String msg) {
        callback.onAssetUpdateError(msg);
    }

    @Override
    public void onAssetUpdateFinished() {
        callback.onAssetUpdateFinished();
    }

    /**
     * Constructs a new {@link AssetController}.
     *
     * @param context The context of this application.
     * @param path the path of the assets
     */
    public AssetController(Context context, String path) {
        filesDir = context.getFilesDir().getPath();
        this.path = path;
        schemaPath = context.getFilesDir().getPath() + "/anyline/schemas";
        networkImplementation = NetworkInterfaceProvider.INSTANCE.provideNetworkInterface();
    }

    private void copyToBackup(File assetDir){
        if(assetDir.isDirectory()) {
            try {
                // The backup goes beside the directory that was fixed when the task was queued.
                AssetUtil.copyDirectory(assetDir, new File(assetDir.getPath() + "_bak"));
            } catch (IOException e) {
                Log.e(tag,"Unable to create backup");
            }
        }
    }

    /**
     * Creates a <b>backup</b>. This method might take a long time and should be wrapped in a {@link Runnable}
     * when called from the UI Thread.
     * Backup creation is an asynchronous method and may not be completed once the function returns.
     */
    public void createBackup(){
        // The lock only covers queuing. The copy runs later on the pool's single thread, in the
        // order the calls were made.
        synchronized (lock) {
            final File assetDir = new File(path);
            // The source directory is fixed now, but whether it is a directory is checked only
            // when the task runs.
            AnylineWorkerThreadPool.getInstance().execute(() -> copyToBackup(assetDir));
        }
    }

    /**
     * Restores an <b>existing backup</b>. This method might take a long time and should be wrapped in a {@link Runnable}
     * when called from the UI Thread.
     * Restoring the Backup may not be completed once this function returns.
     */
    public void restoreBackup(){
        synchronized (lock) {
            final File assetDirBak = new File(path + "_bak");
            // Existence is checked at call time. A backup that a still-queued createBackup has not
            // yet written is not restored.
            if(assetDirBak.exists()){
                // path is read when restoreBackup is called, like the backup's.
                final File toFile = new File(path);
                AnylineWorkerThreadPool.getInstance().execute(() -> {
                    try {
                        AssetUtil.copyDirectory(assetDirBak, toFile);
                    } catch (IOException e) {
                        Log.e(tag,"Unable to restore backup");
                    }
                });
            }
        }
    }

    /**
     * Deletes an <b>existing backup</b>. This method might take a long time and should be wrapped in a {@link Runnable}
     * when called from the UI Thread.
     * Deletion of the Backup may not be completed once this function returns.
     * @return always {@code false}
     */
    public boolean deleteBackup(){
        synchronized (lock) {
            final File assetDirBak = new File(path + "_bak");
            // This is checked at call time, like restoreBackup, so a backup that is still queued
            // is not deleted.
            if (assetDirBak.exists()) {
                AnylineWorkerThreadPool.getInstance().execute(() -> AssetUtil.deleteDirectory(assetDirBak));
            }
        }
        return false;
    }

    /**
     * Returns the path to the assets
     *
     * @return the path to the assets
     */
    public String getPath() {
        return path;
    }

    /**
     * Set the path to the assets
     *
     * @param path the path to the assets
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Return the path to the schema assets
     *
     * @return the path to the schema assets
     */
    public String getSchemaPath() {
        return schemaPath;
    }

    /**
     * If the JSON cannot be parsed, this returns an empty list instead of throwing.
     */
    public List<String> getAssetFiles() {
        List<String> fileList = new ArrayList<>();
        // Like the other accessors, this reads nothing without a service.
        if (assetService == null) {
            return fileList;
        }
        String fileObjects = assetService.getFilesJsonString();
        try {
            JSONArray array = new JSONArray(fileObjects);
            for (int i = 0; i <array.length() ; i++) {
               fileList.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Get the version of the asset
     *
     * @return the asset version
     */
    public String getAssetVersion() {
        if (assetService != null) {
            return assetService.getLocalValue(TrainerUtil.k_assetVersion);
        }
        return null;
    }

    /**
     * Check if local assets are available
     *
     * @return {@code true} if assets are available, otherwise {@code false}
     */
    public boolean areLocalAssetsAvailable() {
        if (assetService != null) {
            String fileObjects = assetService.getFilesJsonString();
            try {
                JSONArray array = new JSONArray(fileObjects);
                // An empty array or JSON that cannot be parsed both count as no assets.
                if (array.length() > 0)
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // Without a service, this falls back to scanning the directory for a file named
            // "asset.info". A missing directory makes listFiles return null, so the result is
            // false.
            final File assetDir = new File(path);
            final File[] assetFiles = assetDir.listFiles();
            if (assetFiles != null && assetFiles.length > 0) {
                for (File assetFile : assetFiles) {
                    Log.d(tag, assetFile.getName());
                    if (assetFile.getName().equals("asset.info")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check if the AssetController is currently active.
     *
     * @return {@code true} if the update was set up, otherwise {@code false}
     */
    public boolean isActive() {
        // Only setupAssetUpdate sets both fields, and resetAssetUpdate clears them.
        return assetContext != null && assetService != null;
    }

    /**
     * Check, if there is an update available.
     * This should be called to determine whether or not an update should be performed.
     * May not execute until after this method returns.
     */
    public void checkForUpdates() {
        AnylineWorkerThreadPool.getInstance().execute(() -> {
            try {
                // Failures are passed to the callback, as in updateAssets.
                assetService.checkForUpdates();
            } catch (Exception e) {
                callback.onAssetUpdateError(e.getMessage());
                e.printStackTrace();
            }
        });
    }

    /**
     *  Update the assets.
     *
     *  This method may not execute until after completion this method.
     */
    public void updateAssets() {
        synchronized (lock){
            AnylineWorkerThreadPool.getInstance().execute(() -> {
                try {
                    assetService.update();
                } catch (Exception e) {
                    callback.onAssetUpdateError(e.getMessage());
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Get the reporting values for this update.
     *
     * @return the reporting values of the asset service, or the last known values
     */
    public String getReportingValues() {
        if(assetService != null && assetContext != null){
            // The cached value is refreshed only while active. Otherwise the last value, or one
            // given through setReportingValues, is returned.
            reportingValues = assetService.getReportingValues();
        }
        return reportingValues;
    }

    public void setReportingValues(String reportingValues) {
        this.reportingValues = reportingValues;
    }

    /**
     * Cancel an Update on the Assets.
     * The cancellation may not complete immediately after this method returns.
     */
    public void cancelUpdate() {
        AnylineWorkerThreadPool.getInstance().execute(() -> {
            // This is checked on the worker thread when the task runs, so a reset before then
            // makes the task do nothing.
            if (assetService != null) {
                assetService.cancel();
            }
        });
    }

    /**
     * Get the AssetId of the assets that are loaded by this controller.
     * @return the AssetId of the assets that are loaded by this controller.
     */
    public String getAssetId() {
        if (assetService != null) {
            return assetService.getLocalValue(TrainerUtil.k_assetID);
        }
        return null;
    }

    public boolean deleteLocalAssets() {
        synchronized (lock){
            final File localAssetEntry = new File(path);
            if(localAssetEntry.exists()){
                AnylineWorkerThreadPool.getInstance().execute(() -> AssetUtil.deleteDirectory(localAssetEntry));
            }
        }
        return false;
    }

    /**
     * Sets the update data of this AssetController.
     * This method checks all Arguments and throws accordingly.
     *
     * Setting an {@link AssetController} requires a {@link AssetContext} specifying the use case,
     * e.g. a {@link ProjectContext} or a {@link ProductContext}.
     * The Update also requires an {@link IAssetDelegate} that will be notified about Events on the update
     * process.
     * @param assetContext A context of the assetController. Can't be null.
     * @param callback is required by the AssetService to give feedback about the update.
     */
    public void setupAssetUpdate(final AssetContext assetContext, final IAssetDelegate callback) {
        // The lock blocks only this setup. resetAssetUpdate and the other operations ignore it.
        Preconditions.checkState(!locked, "This AssetController is locked and cannot be updated.");
        Preconditions.checkArgument(assetContext != null, "AssetContext can't be null");
        Preconditions.checkArgument(callback != null);

        // These fields are stored before the context type is checked. They stay set even if the
        // type is rejected below, and assetService then keeps its earlier value.
        this.assetContext = assetContext;
        this.callback = callback;

        // Example: with an empty asset id, a ProjectContext with project "p1" and stage "beta"
        // gives filesDir + "/p1_beta". A non-empty asset id wins, and the stage is then not
        // appended.
        String assetContextJSON = assetContext.toJSONObject().toString();
        StringBuilder assetDir = new StringBuilder().append(filesDir).append("/");
        Preconditions.checkNotNull(assetContext);
        String stage = assetContext.getStage();
        String assetName;
        if(!TextUtils.isEmpty(assetContext.getAssetId())){
            assetName = assetContext.getAssetId();
        }else if(assetContext instanceof ProjectContext){
            assetName = ((ProjectContext) assetContext).getProjectId();
            if(!TextUtils.isEmpty(stage))
                assetName = String.format("%s_%s", assetName, stage);
        }else if(assetContext instanceof ProductContext){
            assetName = ((ProductContext) assetContext).getProduct().getProduct();
            if (!TextUtils.isEmpty(stage))
                assetName = String.format("%s_%s", assetName, stage);
        }else{
            throw new NoSuchElementException(String.format("The type %s is not supported", assetContext.getClass()));
        }
        assetDir.append(assetName);
        // This overwrites any path given to the constructor or setPath. Backups and local asset
        // checks then use this directory.
        path = assetDir.toString();
        try {
            this.assetService = new AssetService(assetContextJSON,path,this, networkImplementation);
        } catch (ArgumentException e) {
            // Only the message survives; the ArgumentException itself is not kept as the cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Lock the update status of this AssetController.
     * It will not be possible to further change the {@link AssetContext} or the {@link IAssetDelegate}
     * but a lock can't be revoked.
     */
    public void lockUpdate() {
        // Locking is one-way, so a second call throws.
        if (locked) {
            throw new IllegalStateException("The AssetController cannot be locked in this state.");
        } else {
            locked = true;
        }
    }

    /**
     * True if the AssetController is locked for configuration changes and/or an update.
     * @return true if the AssetController is locked for configuration changes and/or an update.
     */
    public boolean isUpdateLocked() {
        return locked;
    }

    /**
     * Reset the AssetController to a state where it can be configured using
     * {@link AssetController#setupAssetUpdate(AssetContext, IAssetDelegate)} again.
     */
    public void resetAssetUpdate() {
        // This only acts when all three are set; otherwise nothing is cleared. The path and the
        // lock flag are never reset here.
        if (assetService != null && assetContext != null && callback != null) {
            assetService = null;
            assetContext = null;
            callback = null;
        }
    }
}
