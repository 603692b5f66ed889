package io.anyline2.util;

import android.content.Context;
import android.util.TypedValue;

public class DimensUtil {
    public static float getPixFromDp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
