/*
 * Writes debug log lines only while the public debug flag is set, and that flag is off by default.
 */
package com.meituan.metrics.util;

import android.util.Log;

public class MetricsLogger {
    public static boolean debug = false;

    public static void log(String tag, String message, Object data) {
        if (debug) {
            Log.d(tag, message + " " + data);
        }
    }
}
