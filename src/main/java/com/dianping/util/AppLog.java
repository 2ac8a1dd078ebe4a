/*
 * Passes each debug line to Logger.debug, which drops it unless LogUtils.isDebug is set.
 */
package com.dianping.util;

public class AppLog {
    public static void d(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
