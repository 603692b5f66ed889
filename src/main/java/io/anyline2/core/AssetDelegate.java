/*
 * Subclasses are passed to an AssetService and get progress per package, whether an update exists,
 * errors and the end of an update.
 */
package io.anyline2.core;

/**
 * Receives the progress of an AssetService.
 */
public abstract class AssetDelegate {
  public abstract void onAssetDownloadProgress(String packageInfoId, float progress);

  public abstract void onAssetUpdateAvailable(boolean isUpdateAvailable);

  public abstract void onAssetUpdateError(String msg);

  public abstract void onAssetUpdateFinished();
}
