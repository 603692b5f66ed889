/*
 * Converts density-independent pixels to whole pixels using the display metrics, rounding to
 * nearest.
 */
package io.anyline2.util;

import android.content.Context;
import android.util.TypedValue;

public class DimensUtil {
    public static int getPixFromDp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
