package io.anyline2.model;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Contours as the core reports them: an array of rects.
 */
public class ALContourVector implements ALGeometry {
    public List<ALRect> rects = new ArrayList<>();

    public ALContourVector(JSONArray contours) throws JSONException {
        for (int i = 0; i < contours.length(); i++) {
            rects.add(new ALRect(contours.getJSONObject(i)));
        }
    }
}
