/*
 * Wraps a native scan controller behind a long handle: constructors create the native object
 * through scan_controllerJNI, and each instance method passes that handle plus the Java object to
 * a matching native call. Two nested enums map the integers the native side returns for plugin and
 * result kinds back to constants. The handle and its ownership flag are state shared by delete,
 * finalize and swigRelease, and each of them leaves the handle at zero.
 */
package io.anyline2.core;

public class ScanController {
  public enum PluginType {
    BARCODE,
    ID,
    OCR,
    METER,
    LICENSE_PLATE,
    TIRE;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Tries the array index first, which matches here because values equal declaration positions,
     * and otherwise scans every constant; 2 returns OCR directly, while -1 or 6 fails both and
     * throws IllegalArgumentException.
     */
    public static PluginType swigToEnum(int swigValue) {
      PluginType[] swigValues = PluginType.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (PluginType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + PluginType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private PluginType() {
      // Constants are built in declaration order, so BARCODE gets 0 and TIRE 5; the counter sits
      // in a nested class because an enum constructor may not read the enum's own non-constant
      // static fields.
      this.swigValue = SwigNext.next++;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  public enum ResultType {
    BARCODE,
    ID,
    MRZ,
    OCR,
    METER,
    ODOMETER,
    LICENSE_PLATE,
    TIN,
    TIRE_SIZE,
    COMMERCIAL_TIRE_ID,
    TIRE_MAKE,
    CONTAINER,
    JAPANESE_LANDING_PERMISSION,
    VIN,
    VEHICLE_REGISTRATION_CERTIFICATE;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Same lookup as in PluginType, over fifteen constants numbered from BARCODE 0 to
     * VEHICLE_REGISTRATION_CERTIFICATE 14; for example 2 gives MRZ.
     */
    public static ResultType swigToEnum(int swigValue) {
      ResultType[] swigValues = ResultType.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (ResultType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + ResultType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ResultType() {
      this.swigValue = SwigNext.next++;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Zero means no native object is attached; swigCMemOwn says whether this wrapper must free it.
   */
  private transient long nativePtr;
  protected transient boolean swigCMemOwn;

  protected ScanController(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePtr = cPtr;
  }

  protected static long getCPtr(ScanController obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  /**
   * Returns the handle after clearing ownership, so the delete that follows only zeroes this
   * wrapper instead of freeing the object; throws if ownership was not held, and yields 0 for
   * null.
   */
  protected static long swigRelease(ScanController obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.nativePtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so two callers cannot both free a nonzero handle; the handle is zeroed even when
   * it was never owned.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        scan_controllerJNI.delete_ScanController(nativePtr);
      }
      nativePtr = 0;
    }
  }

  /**
   * The five-argument form forwards checkSchema to its own native overload; both forms mark the
   * new object as owned.
   */
  public ScanController(String jsonConfig, String assetPath, String schemaPath, PluginCallback callback, boolean checkSchema) throws PluginException {
    this(scan_controllerJNI.new_ScanController__SWIG_0(jsonConfig, assetPath, schemaPath, PluginCallback.getCPtr(callback), checkSchema), true);
  }

  public ScanController(String jsonConfig, String assetPath, String schemaPath, PluginCallback callback) throws PluginException {
    this(scan_controllerJNI.new_ScanController__SWIG_1(jsonConfig, assetPath, schemaPath, PluginCallback.getCPtr(callback)), true);
  }

  public static PluginType getPluginTypeForJsonConfig(String jsonConfig) {
    return PluginType.swigToEnum(scan_controllerJNI.ScanController_getPluginTypeForJsonConfig(jsonConfig));
  }

  public void setROI(ROI roi) {
    scan_controllerJNI.ScanController_setROI(nativePtr, this, ROI.getCPtr(roi), roi);
  }

  public ROI getROI() {
    // Each call wraps the returned handle in a new ROI with its ownership flag set to true.
    return new ROI(scan_controllerJNI.ScanController_getROI(nativePtr, this), true);
  }

  public void setAssetPath(String assetPath) {
    scan_controllerJNI.ScanController_setAssetPath(nativePtr, this, assetPath);
  }

  public void addReportingValues(String reportingValues) throws PluginException {
    scan_controllerJNI.ScanController_addReportingValues(nativePtr, this, reportingValues);
  }

  public void process(AnylineImage frame, boolean runSynchronized) throws AnylineException {
    scan_controllerJNI.ScanController_process(nativePtr, this, AnylineImage.getCPtr(frame), runSynchronized);
  }

  public boolean isProcessing() {
    return scan_controllerJNI.ScanController_isProcessing(nativePtr, this);
  }

  public void cancel() {
    scan_controllerJNI.ScanController_cancel(nativePtr, this);
  }

  public String getID() {
    return scan_controllerJNI.ScanController_getID(nativePtr, this);
  }

  public PluginType getPluginType() {
    return PluginType.swigToEnum(scan_controllerJNI.ScanController_getPluginType(nativePtr, this));
  }

  public ResultType getResultType() {
    return ResultType.swigToEnum(scan_controllerJNI.ScanController_getResultType(nativePtr, this));
  }

  public void validateJson(String jsonString, String pathToSchema, String schemaFileName) {
    scan_controllerJNI.ScanController_validateJson(nativePtr, this, jsonString, pathToSchema, schemaFileName);
  }

}
