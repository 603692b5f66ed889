package io.anyline2.model;

/**
 * A camera frame in NV21: a full-size luminance plane followed by interleaved V/U samples for each
 * 2x2 block.
 */
public class AnylineYuvImage {
    public final byte[] data;
    public final int width;
    public final int height;

    public AnylineYuvImage(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
