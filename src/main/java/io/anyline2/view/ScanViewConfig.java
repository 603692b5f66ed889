/*
 * Builds the scan view's camera and flash settings from JSON, keeping the default CameraConfig and
 * FlashConfig for any key that is absent.
 */
package io.anyline2.view;

import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class ScanViewConfig {
    public CameraConfig cameraConfig = new CameraConfig();
    public FlashConfig flashConfig = new FlashConfig();
    public ScanViewConfig(@NonNull Context context, JSONObject json) {
        try {
            if (json.has("cameraConfig")) {
                this.cameraConfig = new CameraConfig(json.getJSONObject("cameraConfig"));
            }
            if (json.has("flashConfig")) {
                this.flashConfig = new FlashConfig(context, json.getJSONObject("flashConfig"));
            }
        } catch (Exception e) {
            // Any failure, including a null json, is rethrown as an IllegalArgumentException
            // without the original cause.
            throw new IllegalArgumentException("Unable to create a new ScanViewConfig");
        }
    }
}
