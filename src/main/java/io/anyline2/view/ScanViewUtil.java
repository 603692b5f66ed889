package io.anyline2.view;

import java.util.ArrayList;
import java.util.List;

import io.anyline2.model.ALPoint;

final class ScanViewUtil {

    private ScanViewUtil() {
    }

    /** Reads a flat list x0, y0, x1, y1, ... as points; an odd last value is dropped. */
    static List<ALPoint> objectToOutline(ArrayList<Integer> coordinates) {
        List<ALPoint> points = new ArrayList<>();
        for (int i = 0; i + 1 < coordinates.size(); i += 2) {
            points.add(new ALPoint(coordinates.get(i), coordinates.get(i + 1)));
        }
        return points;
    }
}
