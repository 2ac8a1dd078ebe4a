/*
 * Declares the logging hooks a host supplies; each call takes the calling object plus a format
 * with arguments or a throwable.
 */
package com.sankuai.xm.extend;

/**
 * @hide
 */
public interface Logger {
    void debug(Object caller, String msg, Object... param);

    void error(Object caller, String msg, Object... param);

    void info(Object caller, String msg, Object... param);

    void logError(Object caller, Throwable t);

    void logErrorFormat(Object caller, Throwable t, String format, Object... param);

    void warn(Object caller, String msg, Object... param);
}
