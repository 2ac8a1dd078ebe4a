/*
 * Thin wrappers sending debug and error lines to the Android log.
 */
package com.dianping.codelog.Utils;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
