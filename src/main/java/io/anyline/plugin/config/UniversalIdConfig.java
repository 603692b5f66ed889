/*
 * Universal ID setting: face detection, off unless the config sets it.
 */
package io.anyline.plugin.config;

/**
 * Universal ID settings.
 */
public class UniversalIdConfig {
    private boolean faceDetectionEnabled;

    public boolean getFaceDetectionEnabled() {
        return faceDetectionEnabled;
    }
}
