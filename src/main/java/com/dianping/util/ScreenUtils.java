/*
 * Reads the screen width in pixels from the display metrics, and converts px to dp through
 * DisplayUtils.
 */
package com.dianping.util;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int px2dip(Context context, float px) {
        return DisplayUtils.px2dip(context, px);
    }
}
