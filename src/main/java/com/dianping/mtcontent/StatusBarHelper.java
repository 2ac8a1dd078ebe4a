/*
 * Sets the status bar color through StatusBarCompat on API 21 and above; older versions are left
 * unchanged.
 */
package com.dianping.mtcontent;

import android.app.Activity;

public class StatusBarHelper {

    public static void setStatusBarColor(Activity act, int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(act, color);
        }
    }
}
