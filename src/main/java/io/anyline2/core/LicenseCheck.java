/*
 * One Java wrapper around the core's licence check. The first getInstance wraps the native
 * pointer, and every later call returns that same wrapper. init hands every input to native code,
 * which may throw LicenseException. The remaining methods read licence state back.
 */
package io.anyline2.core;

import io.anyline2.reporting.NetworkImplementation;

/**
 * The core's licence check. The key, the app and the platform are checked natively.
 */
public class LicenseCheck {
  private static LicenseCheck instance;
  private final transient long nativePtr;

  private LicenseCheck(long cPtr) {
    nativePtr = cPtr;
  }

  /**
   * Because this is synchronized, two threads that call it first at the same time cannot create
   * two wrappers.
   */
  public static synchronized LicenseCheck getInstance() {
    if (instance == null) {
      instance = new LicenseCheck(coreJNI.LicenseCheck_getInstance());
    }
    return instance;
  }

  public void init(String licenseKey, String filesPath, String packageName, String platform, NetworkImplementation networkInterface, String reportingConfig) throws LicenseException {
    coreJNI.LicenseCheck_init(nativePtr, licenseKey, filesPath, packageName, platform, networkInterface, reportingConfig);
  }

  public void reset() {
    coreJNI.LicenseCheck_reset(nativePtr);
  }

  public String getLicenseString() {
    return coreJNI.LicenseCheck_getLicenseString(nativePtr);
  }

  public boolean isInitialized() {
    return coreJNI.LicenseCheck_isInitialized(nativePtr);
  }

  public boolean showWatermark() {
    return coreJNI.LicenseCheck_showWatermark(nativePtr);
  }

  public boolean showPopup() {
    return coreJNI.LicenseCheck_showPopup(nativePtr);
  }
}
