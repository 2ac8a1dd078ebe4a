/*
 * Writes messages to LogManager under the "login" tag at debug or info level.
 */
package com.sankuai.xm.login;

import com.sankuai.xm.log.LogManager;

public class LoginLogger {
    public static void logLoginDebug(String tag) {
        LogManager.getInstance().debug("login", tag);
    }

    public static void logLoginInfo(String tag) {
        LogManager.getInstance().info("login", tag);
    }
}
