/*
 * Sends all logging to LogWrapper under the "imcore" tag. Each method maps to a LogWrapper level
 * one step different from its name: logVerbose and logInfoPlain log at debug, logDebug and
 * logVerbosePlain at info, and logInfo at warn. The error methods, including the two exception
 * variants, keep the error level. The varargs methods pass format parameters through to
 * LogWrapper, while the Plain methods pass only the message.
 */
package com.sankuai.xm.login;

import com.sankuai.xm.extendwrapper.LogWrapper;

public class ImCoreLogger {

    private static final String TAG = "imcore";

    public static void logVerbose(String msg, Object... params) {
        LogWrapper.getInstance().debug(TAG, msg, params);
    }

    public static void logDebug(String msg, Object... params) {
        LogWrapper.getInstance().info(TAG, msg, params);
    }

    public static void logInfo(String msg, Object... params) {
        LogWrapper.getInstance().warn(TAG, msg, params);
    }

    public static void logError(String msg, Object... params) {
        LogWrapper.getInstance().error(TAG, msg, params);
    }

    public static void logException(Throwable e) {
        LogWrapper.getInstance().logError(TAG, e);
    }

    public static void logExceptionWithMessage(Throwable e, String msg, Object... params) {
        LogWrapper.getInstance().logErrorFormat(TAG, e, msg, params);
    }

    public static void logVerbosePlain(String msg) {
        LogWrapper.getInstance().info(TAG, msg);
    }

    public static void logErrorPlain(String msg) {
        LogWrapper.getInstance().error(TAG, msg);
    }

    public static void logInfoPlain(String msg) {
        LogWrapper.getInstance().debug(TAG, msg);
    }
}
