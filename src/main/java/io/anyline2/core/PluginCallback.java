/*
 * Base class for scan reports. Subclasses override the five hooks, which are empty by default. The
 * public constructor makes an owned native callback and links this object to it. Native reports
 * then reach the overrides through coreJNI's SwigDirector_ methods.
 */
package io.anyline2.core;

/**
 * Receives what a ScanController reports. The core calls these methods back through coreJNI.
 */
public class PluginCallback {
  private transient long nativePtr;
  protected transient boolean swigCMemOwn;

  protected PluginCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePtr = cPtr;
  }

  public PluginCallback() {
    this(coreJNI.new_PluginCallback(), true);
    coreJNI.PluginCallback_director_connect(this, nativePtr, true, true);
  }

  protected static long getCPtr(PluginCallback obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        coreJNI.delete_PluginCallback(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public void onError(String reason) {
  }

  public void onInfo(String info) {
  }

  public void onRunSkipped(String reason) {
  }

  public void onVisualFeedback(String visualFeedbackJson) {
  }

  /**
   * img is wrapped with ownership false, so deleting it does not free the native image.
   */
  public void onResult(AnylineImage img, String resultJson) {
  }
}
