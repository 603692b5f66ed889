/*
 * Plain holder of camera settings with defaults: a 1280×720 preview, a 1920×1080 high-resolution
 * picture, zoom ratio 1 of at most 5, no zoom gesture, zero focal lengths, and the back lens with
 * back as its only fallback. Setters store values as given, with no range checks, and getters
 * return the stored objects, so changing the returned fallback set changes this config.
 */
package io.anyline2.camera;

import java.util.EnumSet;

/**
 * What the camera view asks of the camera: sizes, zoom, focal length and the lens to use. The
 * fallback lenses are tried in order when the preferred lens is missing.
 */
public class CameraConfig {
    /**
     * CameraView treats this as a target and picks the supported size closest to it in pixel
     * count.
     */
    private CameraSize previewSize = new CameraSize(1280, 720);
    private CameraSize highResolutionPictureSize = new CameraSize(1920, 1080);
    private boolean zoomGestureEnabled;
    private double zoomRatio = 1;
    private double maxZoomRatio = 5;
    private double focalLength;
    private double maxFocalLength;
    /**
     * CameraView reopens the camera when it is given a config whose lens differs from the open
     * one.
     */
    private CameraFeatures.LensFacing lensFacing = CameraFeatures.LensFacing.BACK;
    /**
     * CameraView tries the preferred lens first, then each fallback in set order, which for an
     * EnumSet is declaration order, BACK before FRONT; the defaults search for BACK twice.
     */
    private EnumSet<CameraFeatures.LensFacing> fallbackLensFacings = EnumSet.of(CameraFeatures.LensFacing.BACK);

    public CameraSize getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(CameraSize previewSize) {
        this.previewSize = previewSize;
    }

    public CameraSize getHighResolutionPictureSize() {
        return highResolutionPictureSize;
    }

    public void setHighResolutionPictureSize(CameraSize highResolutionPictureSize) {
        this.highResolutionPictureSize = highResolutionPictureSize;
    }

    public boolean isZoomGestureEnabled() {
        return zoomGestureEnabled;
    }

    public void setZoomGestureEnabled(boolean zoomGestureEnabled) {
        this.zoomGestureEnabled = zoomGestureEnabled;
    }

    public double getZoomRatio() {
        return zoomRatio;
    }

    public void setZoomRatio(double zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    public double getMaxZoomRatio() {
        return maxZoomRatio;
    }

    public void setMaxZoomRatio(double maxZoomRatio) {
        this.maxZoomRatio = maxZoomRatio;
    }

    public double getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(double focalLength) {
        this.focalLength = focalLength;
    }

    public double getMaxFocalLength() {
        return maxFocalLength;
    }

    public void setMaxFocalLength(double maxFocalLength) {
        this.maxFocalLength = maxFocalLength;
    }

    public CameraFeatures.LensFacing getLensFacing() {
        return lensFacing;
    }

    public void setLensFacing(CameraFeatures.LensFacing lensFacing) {
        this.lensFacing = lensFacing;
    }

    public EnumSet<CameraFeatures.LensFacing> getFallbackLensFacings() {
        return fallbackLensFacings;
    }

    /**
     * The given set itself is kept, not a copy.
     */
    public void setFallbackLensFacings(EnumSet<CameraFeatures.LensFacing> fallbackLensFacings) {
        this.fallbackLensFacings = fallbackLensFacings;
    }
}
