package com.dianping.util;

import android.util.Log;

/**
 * Debug logging that speaks only while {@link #isDebug} is set.
 */
public class LogUtils {
    public static boolean isDebug = false;

    public static void debug(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }
}
