/*
 * Converts an NV21 frame into RGBA pixels and wraps them in the image package's AnylineImage,
 * which the getter returns. Each pixel takes its own luminance byte and the V/U pair shared by its
 * 2x2 block, and every alpha byte is opaque.
 */
package io.anyline2.model;

/**
 * Converts a YUV frame into an image of the image package.
 */
public class AnylineImage {
    private final io.anyline2.image.AnylineImage anylineImage;

    public AnylineImage(AnylineYuvImage yuv) {
        int w = yuv.width;
        int h = yuv.height;
        byte[] rgba = new byte[w * h * 4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = yuv.data[y * w + x] & 0xff;
                // Chroma starts after the w*h luminance bytes, and one chroma row of w bytes
                // serves two pixel rows; for w=4, h=4, pixel (3,2) reads index 16+1*4+1*2=22.
                int uv = w * h + (y / 2) * w + (x / 2) * 2;
                int v = (yuv.data[uv] & 0xff) - 128;
                int u = (yuv.data[uv + 1] & 0xff) - 128;
                int i = (y * w + x) * 4;
                rgba[i] = clamp(lum + 1.402f * v);
                rgba[i + 1] = clamp(lum - 0.344f * u - 0.714f * v);
                rgba[i + 2] = clamp(lum + 1.772f * u);
                rgba[i + 3] = (byte) 0xff;
            }
        }
        this.anylineImage = new io.anyline2.image.AnylineImage(rgba, w, h);
    }

    /**
     * Rounds, then clamps to 0..255; values over 127 become negative bytes but keep their unsigned
     * bit pattern.
     */
    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    public io.anyline2.image.AnylineImage getAnylineImage() {
        return anylineImage;
    }
}
