package com.dianping.codelog;

import android.util.Log;

/**
 * Code-level log lines tagged with the class that writes them; info and log lines go through
 * {@link CodeLog}, errors are also kept in {@link CodeLog#lastError}.
 */
public class CodeLogger {
    public static void info(Class<?> clz, String msg) {
        CodeLog.log(clz, msg);
    }

    public static void info(Class<?> clz, String tag, String msg) {
        CodeLog.log(clz, tag + ": " + msg);
    }

    public static void log(Class<?> clz, String msg) {
        CodeLog.log(clz, msg);
    }

    public static void error(Class<?> clz, String msg) {
        CodeLog.lastError = clz.getSimpleName() + ": " + msg;
        Log.e(clz.getSimpleName(), msg);
    }

    public static void error(Class<?> clz, String tag, String msg) {
        error(clz, tag + ": " + msg);
    }

    public static void logError(Class<?> clz, String msg) {
        error(clz, msg);
    }

    public static void logException(Class<?> clz, String msg) {
        error(clz, msg);
    }
}
