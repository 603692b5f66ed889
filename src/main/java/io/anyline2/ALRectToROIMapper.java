/*
 * Converts an ALRect into the core's ROI field by field, x, y, w and h to x, y, width and height,
 * through one shared stateless instance; each call returns a new ROI.
 */
package io.anyline2;

import io.anyline2.core.ROI;
import io.anyline2.model.ALRect;

/** Maps a rect to the core's region of interest. */
public class ALRectToROIMapper implements Mapper<ALRect, ROI> {
    private static final ALRectToROIMapper INSTANCE = new ALRectToROIMapper();

    public static ALRectToROIMapper getInstance() {
        return INSTANCE;
    }

    @Override
    public ROI map(ALRect from) {
        ROI roi = new ROI();
        roi.setX(from.x);
        roi.setY(from.y);
        roi.setWidth(from.w);
        roi.setHeight(from.h);
        return roi;
    }
}
