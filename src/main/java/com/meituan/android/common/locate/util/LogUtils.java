/*
 * Thin wrapper over android.util.Log that sends everything under the single tag "locate": messages
 * at debug level and throwables at warn level.
 */
package com.meituan.android.common.locate.util;

import android.util.Log;

/**
 * Debug log of the locate SDK.
 */
public class LogUtils {
    private static final String TAG = "locate";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(Throwable e) {
        Log.w(TAG, e);
    }

    public static void log(Class<?> cls, Throwable e) {
        // The class's simple name becomes the log message.
        Log.w(TAG, cls.getSimpleName(), e);
    }
}
