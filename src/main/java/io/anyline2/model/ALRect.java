/*
 * An integer rectangle given by its origin and size, built from plain values, an Android RectF or
 * core JSON. In JSON, a missing field becomes 0.
 */
package io.anyline2.model;

import android.graphics.RectF;

import org.json.JSONObject;

public class ALRect implements ALGeometry {
    public int x;
    public int y;
    public int w;
    public int h;

    public ALRect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public ALRect(RectF rect) {
        // The casts truncate toward zero: left 1.9 and width 3.6 give x 1 and w 3.
        this((int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
    }

    /**
     * Reads {"x", "y", "width", "height"}.
     */
    public ALRect(JSONObject json) {
        this(json.optInt("x"), json.optInt("y"), json.optInt("width"), json.optInt("height"));
    }

    public int getWidth() {
        return w;
    }

    public int getHeight() {
        return h;
    }
}
