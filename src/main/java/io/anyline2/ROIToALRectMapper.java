/*
 * Converts the core's ROI back into a new ALRect with the same x, y, width and height, the inverse
 * of ALRectToROIMapper, through one shared stateless instance.
 */
package io.anyline2;

import io.anyline2.core.ROI;
import io.anyline2.model.ALRect;

/** Maps the core's region of interest to a rect. */
public class ROIToALRectMapper implements Mapper<ROI, ALRect> {
    private static final ROIToALRectMapper INSTANCE = new ROIToALRectMapper();

    public static ROIToALRectMapper getInstance() {
        return INSTANCE;
    }

    @Override
    public ALRect map(ROI from) {
        return new ALRect(from.getX(), from.getY(), from.getWidth(), from.getHeight());
    }
}
