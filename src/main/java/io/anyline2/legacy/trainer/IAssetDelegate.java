/*
 * Declares the same four asset callbacks as the abstract AssetDelegate class.
 */
package io.anyline2.legacy.trainer;

public interface IAssetDelegate {
    void onAssetDownloadProgress(String packageInfoId, float progress);

    void onAssetUpdateAvailable(boolean isUpdateAvailable);

    void onAssetUpdateError(String msg);

    void onAssetUpdateFinished();
}
