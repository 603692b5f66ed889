/*
 * A point of visual feedback. The JSON form reads "x" and "y", and a missing or non-numeric field
 * becomes 0.
 */
package io.anyline2.model;

import org.json.JSONObject;

public class ALPoint implements ALGeometry {
    public int x;
    public int y;

    public ALPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public ALPoint(JSONObject json) {
        this(json.optInt("x"), json.optInt("y"));
    }
}
