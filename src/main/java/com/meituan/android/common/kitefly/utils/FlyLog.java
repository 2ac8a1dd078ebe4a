package com.meituan.android.common.kitefly.utils;

/** KiteFly's own debug log (on when debug is set). */
public class FlyLog {
    public static volatile boolean debug;

    public static void log(String tag, String message) {
        if (debug) {
            android.util.Log.d(tag, String.valueOf(message));
        }
    }
}
