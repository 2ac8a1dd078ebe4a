/*
 * Sends error messages to the Android log, tag OkHttp, only while debugEnabled is true.
 */
package com.calmeren.mtzp.utils.okhttputils.utils;

import android.util.Log;

public class OkHttpLogger {

    private static boolean debugEnabled = false;

    public static void logError(String errorMsg) {
        if (debugEnabled) {
            Log.e("OkHttp", errorMsg);
        }
    }

}
