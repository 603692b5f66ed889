/*
 * Keeps pixels in Java as an RGBA byte array and converts between it and ARGB_8888 Bitmaps; crop
 * copies rows into a new instance. getCoreImage builds one native core image from the same bytes
 * on first use. It runs under the object's lock, so two threads share a single core image.
 */
package io.anyline2.image;

import android.graphics.Bitmap;

import io.anyline.plugin.result.CropRect;

/**
 * An image of width * height pixels, 4 bytes each in R, G, B, A order. Its core image is made on
 * first use and freed by release().
 */
public class AnylineImage {
    private final byte[] rgba;
    private final int width;
    private final int height;
    private io.anyline2.core.AnylineImage coreImage;

    public AnylineImage(byte[] rgba, int width, int height) {
        // Rejects any buffer whose length is not exactly 4 bytes per pixel; a 2x3 image needs 24.
        if (rgba.length != width * height * 4) {
            throw new IllegalArgumentException("An RGBA buffer of " + width + "x" + height + " needs " + width * height * 4 + " bytes, not " + rgba.length);
        }
        this.rgba = rgba;
        this.width = width;
        this.height = height;
    }

    public AnylineImage(Bitmap bitmap) {
        this(toRgba(bitmap), bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Bitmap pixels are ARGB ints. For 0x80FF4020 this writes FF, 40, 20 and 80, because each byte
     * cast keeps only the low 8 bits of its shift.
     */
    private static byte[] toRgba(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            rgba[i * 4] = (byte) (pixels[i] >> 16);
            rgba[i * 4 + 1] = (byte) (pixels[i] >> 8);
            rgba[i * 4 + 2] = (byte) pixels[i];
            rgba[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        return rgba;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the part inside the rect, clipped to the image.
     */
    public AnylineImage crop(CropRect rect) {
        // Clips the rect to the image. For example, x -10, y 5, width 30, height 20 on a 100x50
        // image gives x 0, y 5, w 20, h 20. h is floored at 0, so a rect below the image copies no
        // rows.
        int x = Math.max(0, rect.getX());
        int y = Math.max(0, rect.getY());
        int w = Math.max(0, Math.min(width, rect.getX() + rect.getWidth()) - x);
        int h = Math.max(0, Math.min(height, rect.getY() + rect.getHeight()) - y);
        byte[] out = new byte[w * h * 4];
        for (int row = 0; row < h; row++) {
            // Source rows start at ((y + row) * width + x) * 4 and are packed into the output at
            // row * w * 4.
            System.arraycopy(rgba, ((y + row) * width + x) * 4, out, row * w * 4, w * 4);
        }
        return new AnylineImage(out, w, h);
    }

    public Bitmap getBitmap() {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // The & 0xff masks stop a byte of 0x80 or more from sign-extending into the higher
            // channels.
            pixels[i] = (rgba[i * 4 + 3] & 0xff) << 24 | (rgba[i * 4] & 0xff) << 16 | (rgba[i * 4 + 1] & 0xff) << 8 | (rgba[i * 4 + 2] & 0xff);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public synchronized io.anyline2.core.AnylineImage getCoreImage() {
        if (coreImage == null) {
            coreImage = new io.anyline2.core.AnylineImage(rgba, width, height);
        }
        return coreImage;
    }

    /**
     * After release, the next getCoreImage builds a fresh core image.
     */
    public synchronized void release() {
        if (coreImage != null) {
            coreImage.delete();
            coreImage = null;
        }
    }
}
