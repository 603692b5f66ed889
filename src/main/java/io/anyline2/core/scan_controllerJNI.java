/*
 * Declares the native entry points used by ScanController and ROI; each one must be bound by a
 * loaded native library before its first call, or the JVM throws UnsatisfiedLinkError. Instance
 * operations take the native handle first and then the Java wrapper, constructors return a new
 * handle as a long, and deletes take only a handle.
 */
package io.anyline2.core;

public class scan_controllerJNI {
  /**
   * Four getter and setter pairs, each reading or writing one int member (x, y, width or height)
   * of the native ROI at the given handle.
   */
  public final static native void ROI_x_set(long jarg1, ROI jarg1_, int jarg2);
  public final static native int ROI_x_get(long jarg1, ROI jarg1_);
  public final static native void ROI_y_set(long jarg1, ROI jarg1_, int jarg2);
  public final static native int ROI_y_get(long jarg1, ROI jarg1_);
  public final static native void ROI_width_set(long jarg1, ROI jarg1_, int jarg2);
  public final static native int ROI_width_get(long jarg1, ROI jarg1_);
  public final static native void ROI_height_set(long jarg1, ROI jarg1_, int jarg2);
  public final static native int ROI_height_get(long jarg1, ROI jarg1_);
  public final static native long new_ROI();
  public final static native void delete_ROI(long jarg1);
  /**
   * The two constructors differ only in the trailing boolean, which ScanController passes as
   * checkSchema.
   */
  public final static native long new_ScanController__SWIG_0(String jarg1, String jarg2, String jarg3, long jarg4, boolean jarg5) throws PluginException;
  public final static native long new_ScanController__SWIG_1(String jarg1, String jarg2, String jarg3, long jarg4) throws PluginException;
  public final static native void delete_ScanController(long jarg1);
  /**
   * Needs no handle; it returns the plugin kind as an int that PluginType.swigToEnum decodes.
   */
  public final static native int ScanController_getPluginTypeForJsonConfig(String jarg1);
  public final static native void ScanController_setROI(long jarg1, ScanController jarg1_, long jarg2, ROI jarg2_);
  public final static native long ScanController_getROI(long jarg1, ScanController jarg1_);
  public final static native void ScanController_setAssetPath(long jarg1, ScanController jarg1_, String jarg2);
  public final static native void ScanController_addReportingValues(long jarg1, ScanController jarg1_, String jarg2) throws PluginException;
  public final static native void ScanController_process(long jarg1, ScanController jarg1_, long jarg2, boolean jarg3) throws AnylineException;
  public final static native boolean ScanController_isProcessing(long jarg1, ScanController jarg1_);
  public final static native void ScanController_cancel(long jarg1, ScanController jarg1_);
  public final static native String ScanController_getID(long jarg1, ScanController jarg1_);
  public final static native int ScanController_getPluginType(long jarg1, ScanController jarg1_);
  public final static native int ScanController_getResultType(long jarg1, ScanController jarg1_);
  public final static native void ScanController_validateJson(long jarg1, ScanController jarg1_, String jarg2, String jarg3, String jarg4);
}
