package io.anyline2.view;

import android.content.Context;

import org.json.JSONObject;

/**
 * How the flash button behaves ("mode": manual, auto or none) and where it sits ("alignment").
 */
public class FlashConfig {

    public enum FlashMode {
        MANUAL,
        AUTO,
        NONE
    }

    public enum FlashAlignment {
        TOP,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    private FlashMode mode = FlashMode.NONE;
    private FlashAlignment alignment = FlashAlignment.BOTTOM_RIGHT;

    public FlashConfig() {
    }

    /** An unknown mode or alignment throws IllegalArgumentException. */
    public FlashConfig(Context context, JSONObject json) {
        if (json.has("mode")) {
            mode = FlashMode.valueOf(json.optString("mode").toUpperCase());
        }
        if (json.has("alignment")) {
            alignment = FlashAlignment.valueOf(json.optString("alignment").toUpperCase());
        }
    }

    public FlashMode getMode() {
        return mode;
    }

    public FlashAlignment getAlignment() {
        return alignment;
    }
}
