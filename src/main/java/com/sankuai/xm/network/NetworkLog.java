/*
 * Sends messages of the HTTP scheduler to Logger2 under the tag "network" at debug, info or error
 * level, passing the format arguments through unchanged.
 */
package com.sankuai.xm.network;

import com.sankuai.xm.log.Logger2;

/**
 * Log of the HTTP scheduler (tag "network").
 */
public class NetworkLog {
    public static void debug(String msg, Object... args) {
        Logger2.debug("network", msg, args);
    }

    public static void info(String msg, Object... args) {
        Logger2.info("network", msg, args);
    }

    public static void error(String msg, Object... args) {
        Logger2.error("network", msg, args);
    }
}
