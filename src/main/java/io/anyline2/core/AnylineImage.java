/*
 * Wraps a native core image by its pointer, and reads the buffer, width and height from native
 * code on each call. The flag given at construction decides whether delete frees the native image
 * or only forgets the pointer.
 */
package io.anyline2.core;

/**
 * An image held by the core: width * height pixels of 4 bytes each, in R, G, B, A order.
 */
public class AnylineImage {
  private transient long nativePtr;
  protected transient boolean swigCMemOwn;

  protected AnylineImage(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePtr = cPtr;
  }

  public AnylineImage(byte[] buffer, long width, long height) {
    this(coreJNI.new_AnylineImage(buffer, width, height), true);
  }

  public static long getCPtr(AnylineImage obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Setting the pointer to 0 makes later calls, including the one from finalize, do nothing. Only
   * an owned image is freed natively.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        coreJNI.delete_AnylineImage(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public byte[] getBuffer() {
    return coreJNI.AnylineImage_getBuffer(nativePtr, this);
  }

  public long getWidth() {
    return coreJNI.AnylineImage_getWidth(nativePtr, this);
  }

  public long getHeight() {
    return coreJNI.AnylineImage_getHeight(nativePtr, this);
  }
}
