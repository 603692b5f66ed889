package io.anyline2.model;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * A quadrilateral given by its four corners.
 */
public class ALSquare implements ALGeometry {
    public ALPoint tl;
    public ALPoint tr;
    public ALPoint br;
    public ALPoint bl;

    public ALSquare(ALRect rect) {
        tl = new ALPoint(rect.x, rect.y);
        tr = new ALPoint(rect.x + rect.w, rect.y);
        br = new ALPoint(rect.x + rect.w, rect.y + rect.h);
        bl = new ALPoint(rect.x, rect.y + rect.h);
    }

    /**
     * Reads the corners {"tl", "tr", "br", "bl"}, each {"x", "y"}.
     */
    public ALSquare(JSONObject json) {
        tl = new ALPoint(json.optJSONObject("tl"));
        tr = new ALPoint(json.optJSONObject("tr"));
        br = new ALPoint(json.optJSONObject("br"));
        bl = new ALPoint(json.optJSONObject("bl"));
    }

    /**
     * The corners clockwise from the top left.
     */
    public List<ALPoint> getPoints() {
        return Arrays.asList(tl, tr, br, bl);
    }
}
