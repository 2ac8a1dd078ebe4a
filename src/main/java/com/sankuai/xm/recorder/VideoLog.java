/*
 * Forwards debug, info, warn and error messages with their format arguments to Logger2 under one
 * shared tag.
 */
package com.sankuai.xm.recorder;

import com.sankuai.xm.log.Logger2;

public class VideoLog {
    /**
     * Tag passed with every message from the four methods below.
     */
    static String TAG = "VideoLog";

    public static void debug(String str, Object... objArr) {
        Logger2.debug(TAG, str, objArr);
    }

    public static void info(String str, Object... objArr) {
        Logger2.info(TAG, str, objArr);
    }

    public static void warn(String str, Object... objArr) {
        Logger2.warn(TAG, str, objArr);
    }

    public static void error(String str, Object... objArr) {
        Logger2.error(TAG, str, objArr);
    }
}
