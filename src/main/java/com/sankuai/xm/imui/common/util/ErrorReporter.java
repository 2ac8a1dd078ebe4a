/*
 * Thin static wrappers around Logger2 under one tag. Only the two report overloads taking a
 * Throwable also pass it to the monitor's ErrorReporter; the rest only write to the log.
 */
package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.log.Logger2;

/**
 * Logs of the UI kit under the tag "imui"; report also sends the throwable to the SDK's error
 * reporting.
 */
public class ErrorReporter {
    private static final String TAG = "imui";

    public static void report(Throwable t) {
        report(t, "");
    }

    public static void report(Throwable t, String function) {
        Logger2.exception(TAG, t, function);
        com.sankuai.xm.monitor.statistics.ErrorReporter.reportThrowable(TAG, function, t);
    }

    /**
     * This overload only logs a warning and sends nothing to the monitor.
     */
    public static void report(String msg, Object... args) {
        Logger2.warn(TAG, msg, args);
    }

    /**
     * Same as logException(Throwable): both log the exception without a function name.
     */
    public static void log(Throwable t) {
        Logger2.exception(TAG, t);
    }

    public static void log(String msg, Object... args) {
        Logger2.info(TAG, msg, args);
    }

    public static void logException(Throwable t) {
        Logger2.exception(TAG, t);
    }

    public static void logException(Throwable t, String function) {
        Logger2.exception(TAG, t, function);
    }

    public static void logInfo(String msg) {
        Logger2.info(TAG, msg);
    }

    public static void logWarn(String msg) {
        Logger2.warn(TAG, msg);
    }

    public static void logWarning(String msg) {
        Logger2.warn(TAG, msg);
    }

    public static void warn(String msg) {
        Logger2.warn(TAG, msg);
    }

    public static void error(String msg) {
        Logger2.error(TAG, msg);
    }
}
