/*
 * Converts dp to whole pixels through DisplayUtils.dip2px, which rounds to the nearest pixel.
 */
package com.dianping.util;

import android.content.Context;

public class DimensionUtils {
    public static int dipToPx(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }
}
