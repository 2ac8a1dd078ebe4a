package com.sankuai.common.utils;

import android.content.Context;

/** Screen helpers: the status bar height in pixels (0 when the system has none). */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
