/*
 * MRZ setting: face detection, off unless the config sets it.
 */
package io.anyline.plugin.config;

/**
 * MRZ settings.
 */
public class MrzConfig {
    private boolean faceDetectionEnabled;

    public boolean getFaceDetectionEnabled() {
        return faceDetectionEnabled;
    }
}
