/*
 * A rectangle stored in native memory. Each getter and setter reads or writes the native field
 * through scan_controllerJNI, so no value is cached in Java. The no-argument constructor creates
 * and owns a native ROI, which delete or finalize frees once.
 */
package io.anyline2.core;

public class ROI {
  private transient long nativePtr;
  protected transient boolean swigCMemOwn;

  /**
   * With cMemoryOwn false, the wrapper uses an existing native ROI without taking on the duty to
   * free it.
   */
  protected ROI(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePtr = cPtr;
  }

  public ROI() {
    this(scan_controllerJNI.new_ROI(), true);
  }

  protected static long getCPtr(ROI obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Repeat calls are harmless: after the first call the pointer is 0 and the whole branch is
   * skipped.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        scan_controllerJNI.delete_ROI(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public void setX(int value) {
    scan_controllerJNI.ROI_x_set(nativePtr, this, value);
  }

  public int getX() {
    return scan_controllerJNI.ROI_x_get(nativePtr, this);
  }

  public void setY(int value) {
    scan_controllerJNI.ROI_y_set(nativePtr, this, value);
  }

  public int getY() {
    return scan_controllerJNI.ROI_y_get(nativePtr, this);
  }

  public void setWidth(int value) {
    scan_controllerJNI.ROI_width_set(nativePtr, this, value);
  }

  public int getWidth() {
    return scan_controllerJNI.ROI_width_get(nativePtr, this);
  }

  public void setHeight(int value) {
    scan_controllerJNI.ROI_height_set(nativePtr, this, value);
  }

  public int getHeight() {
    return scan_controllerJNI.ROI_height_get(nativePtr, this);
  }
}
