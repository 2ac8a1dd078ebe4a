/*
 * Sends info and error messages to the Android log only while CrashMonitor.DEBUG is true; when it
 * is false, every call does nothing.
 */
package com.meituan.snare;

import android.util.Log;

class Logger {
    public static void info(String tag, String msg) {
        if (CrashMonitor.DEBUG) {
            Log.i(tag, msg);
        }
    }
    public static void error(String tag, String msg) {
        if (CrashMonitor.DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        if (CrashMonitor.DEBUG) {
            Log.e(tag, msg, throwable);
        }
    }
}
