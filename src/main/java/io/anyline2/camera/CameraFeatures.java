package io.anyline2.camera;

/**
 * Features of a device camera.
 */
public class CameraFeatures {

    /** The side of the device a camera looks to. */
    public enum LensFacing {
        BACK,
        FRONT
    }
}
