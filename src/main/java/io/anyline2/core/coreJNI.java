/*
 * Native methods take the pointer that a wrapper stores, while the new_ calls return one. Wrappers
 * keep that long value and pass it back on every call. The jarg1_ arguments pass the Java object
 * together with its pointer. The SwigDirector_ methods are the only Java bodies here, and each
 * forwards to the matching PluginCallback method on the given object.
 */
package io.anyline2.core;

import io.anyline2.reporting.NetworkImplementation;

/**
 * The native side of the core's images, callbacks, licence check, environment and asset service.
 * Upcalls from native code into Java go through the SwigDirector_ methods.
 */
public class coreJNI {
  public final static native long new_AnylineImage(byte[] jarg1, long jarg2, long jarg3);
  public final static native void delete_AnylineImage(long jarg1);
  public final static native byte[] AnylineImage_getBuffer(long jarg1, AnylineImage jarg1_);
  public final static native long AnylineImage_getWidth(long jarg1, AnylineImage jarg1_);
  public final static native long AnylineImage_getHeight(long jarg1, AnylineImage jarg1_);

  public final static native long new_PluginCallback();
  public final static native void delete_PluginCallback(long jarg1);
  /**
   * cptr is the native callback returned by new_PluginCallback. PluginCallback's constructor
   * passes true for both flags.
   */
  public final static native void PluginCallback_director_connect(PluginCallback obj, long cptr, boolean mem_own, boolean weak_global);

  /**
   * LicenseCheck.getInstance calls this only on its first use and keeps the pointer for all later
   * calls.
   */
  public final static native long LicenseCheck_getInstance();
  /**
   * jarg1 is the LicenseCheck pointer. The next four strings are the key, files path, package name
   * and platform, followed by the network implementation and then the reporting config.
   */
  public final static native void LicenseCheck_init(long jarg1, String jarg2, String jarg3, String jarg4, String jarg5, NetworkImplementation jarg6, String jarg7) throws LicenseException;
  public final static native void LicenseCheck_reset(long jarg1);
  public final static native String LicenseCheck_getLicenseString(long jarg1);
  public final static native boolean LicenseCheck_isInitialized(long jarg1);
  public final static native boolean LicenseCheck_showWatermark(long jarg1);
  public final static native boolean LicenseCheck_showPopup(long jarg1);

  public final static native void AppEnvironment_initWithJsonString(String jarg1);
  public final static native void AppEnvironment_reset();

  public final static native long new_AssetService(String jarg1, String jarg2, AssetDelegate jarg3, NetworkImplementation jarg4) throws io.anyline2.legacy.ArgumentException;
  public final static native void delete_AssetService(long jarg1);
  public final static native String AssetService_getFilesJsonString(long jarg1);
  public final static native String AssetService_getLocalValue(long jarg1, String jarg2);
  public final static native void AssetService_checkForUpdates(long jarg1);
  public final static native void AssetService_update(long jarg1);
  public final static native String AssetService_getReportingValues(long jarg1);
  public final static native void AssetService_cancel(long jarg1);

  public final static native String TrainerUtil_parseContext(String jarg1);
  public final static native String TrainerUtil_getProjectConfig(String jarg1, NetworkImplementation jarg2);

  /**
   * Native code calls this with the object that was linked by PluginCallback_director_connect.
   * Because the call is virtual, a subclass override runs.
   */
  public static void SwigDirector_PluginCallback_onError(PluginCallback jself, String reason) {
    jself.onError(reason);
  }

  public static void SwigDirector_PluginCallback_onInfo(PluginCallback jself, String info) {
    jself.onInfo(info);
  }

  public static void SwigDirector_PluginCallback_onRunSkipped(PluginCallback jself, String reason) {
    jself.onRunSkipped(reason);
  }

  public static void SwigDirector_PluginCallback_onVisualFeedback(PluginCallback jself, String visualFeedbackJson) {
    jself.onVisualFeedback(visualFeedbackJson);
  }

  /**
   * The native image arrives as a bare pointer and is wrapped with ownership false, so neither
   * delete nor finalize on the wrapper frees it.
   */
  public static void SwigDirector_PluginCallback_onResult(PluginCallback jself, long img, String resultJson) {
    jself.onResult(new AnylineImage(img, false), resultJson);
  }
}
