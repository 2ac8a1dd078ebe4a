/*
 * Thin static wrappers that hand each message, its format arguments and, for logException, a
 * throwable to Logger2 under one fixed tag.
 */
package com.sankuai.xm.im.utils;

import com.sankuai.xm.log.Logger2;

/**
 * Log of the IM core, under the tag "im".
 */
public class IMLog {
    private static final String TAG = "im";

    public static void logDebug(String msg, Object... args) {
        Logger2.debug(TAG, msg, args);
    }

    public static void logInfo(String msg, Object... args) {
        Logger2.info(TAG, msg, args);
    }

    public static void logWarn(String msg, Object... args) {
        Logger2.warn(TAG, msg, args);
    }

    /**
     * msg is a format string filled from args, as in the callers' "code=%d %s".
     */
    public static void logError(String msg, Object... args) {
        Logger2.error(TAG, msg, args);
    }

    public static void logException(Throwable t, String msg, Object... args) {
        Logger2.exception(TAG, t, msg, args);
    }
}
