/*
 * Thin wrappers over Android Log that print only once ImageRuntime.sInitialized is true; each
 * method passes the caller's tag through unchanged.
 */
package com.dianping.imagemanager.utils;

import android.util.Log;

import com.dianping.imagemanager.base.ImageRuntime;

public class ImageManagerLog {
    private static String tag = "imagemanager";

    /**
     * Debug output is tied to the runtime's initialized flag rather than a separate switch, so
     * logging turns on whenever ImageRuntime has been initialized.
     */
    public static boolean isDebugEnabled() {
        return ImageRuntime.sInitialized;
    }

    /**
     * Before initialization the message is dropped silently, not queued.
     */
    public static void debug(String tag, String msg) {
        if (ImageRuntime.sInitialized) {
            Log.d(tag, msg);
        }

    }

    public static void info(String tag, String msg) {
        if (ImageRuntime.sInitialized) {
            Log.i(tag, msg);
        }

    }

    public static void warn(String tag, String msg) {
        if (ImageRuntime.sInitialized) {
            Log.w(tag, msg);
        }

    }

    public static void warnWithThrowable(String tag, String msg, Throwable tr) {
        if (ImageRuntime.sInitialized) {
            Log.w(tag, msg, tr);
        }

    }

    public static void error(String tag, String msg) {
        if (ImageRuntime.sInitialized) {
            Log.e(tag, msg);
        }

    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        if (ImageRuntime.sInitialized) {
            Log.e(tag, msg, tr);
        }

    }
}
