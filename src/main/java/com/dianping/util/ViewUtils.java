/*
 * Gives the screen size in pixels from the current display metrics, and converts dp and px through
 * DisplayUtils, which rounds to the nearest whole number.
 */
package com.dianping.util;

import android.content.Context;

public class ViewUtils {
    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    public static int px2dip(Context context, float px) {
        return DisplayUtils.px2dip(context, px);
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
