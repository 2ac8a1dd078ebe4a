/*
 * Formats the message with LogManager.format and logs it under "xm_base", or under the caller's
 * tag for the overload that takes one. Overloads with a throwable append a newline and the stack
 * trace. Every call ends in the LogManager singleton.
 */
package com.sankuai.xm.log;

/**
 * Static SDK log facade of the base modules (tag "xm_base").
 */
public class Logger {
    private static final String TAG = "xm_base";

    public static void info(String msg, Object... args) {
        LogManager.getInstance().info(TAG, LogManager.format(msg, args));
    }

    public static void warn(String msg, Object... args) {
        LogManager.getInstance().warn(TAG, LogManager.format(msg, args));
    }

    public static void error(String msg, Object... args) {
        LogManager.getInstance().error(TAG, LogManager.format(msg, args));
    }

    public static void error(String tag, Throwable t, String msg, Object... args) {
        LogManager.getInstance().error(tag, LogManager.format(msg, args) + "\n" + LogManager.stackOf(t));
    }

    public static void error(Throwable t, String msg, Object... args) {
        error(TAG, t, msg, args);
    }

    public static void error(Throwable t) {
        // With an empty message, the logged text starts with a newline, followed by the stack
        // trace.
        error(TAG, t, "");
    }

    public static void exception(Throwable t, String msg, Object... args) {
        error(TAG, t, msg, args);
    }
}
