/*
 * Immutable pair of a width and height in pixels, set once in the constructor; CameraConfig uses
 * it for the preview and picture sizes.
 */
package io.anyline2.camera;

/** A width and height in pixels. */
public class CameraSize {
    private final int width;
    private final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
