/*
 * Debug lines are written only while LogUtils.isDebug is set; error lines always go out, and the
 * one-argument form uses a fixed tag.
 */
package com.dianping.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "dianping";

    public static void debug(String tag, String msg) {
        if (LogUtils.isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
