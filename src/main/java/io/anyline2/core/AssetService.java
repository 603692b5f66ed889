/*
 * Holds a native asset service made from an asset context JSON, a target directory, a delegate and
 * a network implementation. Each method forwards to coreJNI with the pointer the constructor
 * stored. If the native constructor throws ArgumentException, no instance is left to call.
 */
package io.anyline2.core;

import io.anyline2.legacy.ArgumentException;
import io.anyline2.reporting.NetworkImplementation;

/**
 * Checks for, downloads and installs the assets of an asset context into a directory.
 */
public class AssetService {
  private transient long nativePtr;

  public AssetService(String assetContextJson, String path, AssetDelegate delegate, NetworkImplementation networkImplementation) throws ArgumentException {
    nativePtr = coreJNI.new_AssetService(assetContextJson, path, delegate, networkImplementation);
  }

  public String getFilesJsonString() {
    return coreJNI.AssetService_getFilesJsonString(nativePtr);
  }

  public String getLocalValue(String key) {
    return coreJNI.AssetService_getLocalValue(nativePtr, key);
  }

  public void checkForUpdates() {
    coreJNI.AssetService_checkForUpdates(nativePtr);
  }

  public void update() {
    coreJNI.AssetService_update(nativePtr);
  }

  public String getReportingValues() {
    return coreJNI.AssetService_getReportingValues(nativePtr);
  }

  public void cancel() {
    coreJNI.AssetService_cancel(nativePtr);
  }
}
