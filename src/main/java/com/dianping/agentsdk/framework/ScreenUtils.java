/*
 * Reads the screen width in pixels, and converts pixels back to dp by density, rounded: 45 px at
 * density 3 gives 15.
 */
package com.dianping.agentsdk.framework;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
