/*
 * Sends debug messages to the Android log under one fixed tag, only while enabled is true.
 */
package com.dianping.ditingcore.util;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    private static boolean enabled = false;

    public static void debug(String s) {
        if (enabled) {
            Log.d("Diting SDK", s);
        }
    }
}
