/*
 * Writes the file module's log lines to Logger2 under the tag "file", one method per level.
 */
package com.sankuai.xm.file.util;

import com.sankuai.xm.log.Logger2;

/**
 * Log of file transfers (tag "file").
 */
public class FileLogUtil {
    public static void debug(String format, Object... args) {
        Logger2.debug("file", format, args);
    }

    public static void info(String format, Object... args) {
        Logger2.info("file", format, args);
    }

    public static void warn(String format, Object... args) {
        Logger2.warn("file", format, args);
    }

    public static void error(String format, Object... args) {
        Logger2.error("file", format, args);
    }

    /**
     * Passes the message and the throwable to Logger2 in reverse order, after the tag.
     */
    public static void exception(String message, Throwable t) {
        Logger2.exception("file", t, message);
    }
}
