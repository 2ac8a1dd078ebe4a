/*
 * Resolves the tag object with LogManager.tagOf and the message with LogManager.format, then logs
 * through the LogManager singleton. getLogDir and isEncodeEnabled also create the file writer when
 * a context is already known.
 */
package com.sankuai.xm.log;

/**
 * Static SDK log facade taking a tag object (a String, a Class or the calling object) first.
 */
public class Logger2 {

    public static void debug(Object tag, String msg, Object... args) {
        LogManager.getInstance().debug(LogManager.tagOf(tag), LogManager.format(msg, args));
    }

    public static void info(Object tag, String msg, Object... args) {
        LogManager.getInstance().info(LogManager.tagOf(tag), LogManager.format(msg, args));
    }

    public static void warn(Object tag, String msg, Object... args) {
        LogManager.getInstance().warn(LogManager.tagOf(tag), LogManager.format(msg, args));
    }

    public static void error(Object tag, String msg, Object... args) {
        LogManager.getInstance().error(LogManager.tagOf(tag), LogManager.format(msg, args));
    }

    /**
     * Only the stack trace is logged; a null throwable logs an empty line.
     */
    public static void error(Object tag, Throwable t) {
        LogManager.getInstance().error(LogManager.tagOf(tag), LogManager.stackOf(t));
    }

    public static void exception(Object tag, Throwable t, String msg, Object... args) {
        LogManager.getInstance().error(LogManager.tagOf(tag), LogManager.format(msg, args) + "\n" + LogManager.stackOf(t));
    }

    public static void exception(Object tag, Throwable t) {
        error(tag, t);
    }

    /**
     * Null while no context is known.
     */
    public static String getLogDir() {
        return LogManager.getInstance().getLogDir();
    }

    /**
     * False until the file writer exists and reports encryption.
     */
    public static boolean isEncodeEnabled() {
        return LogManager.getInstance().isEncrypted();
    }

    /**
     * No host log uploader is plugged in; LogUploader packs and uploads the files itself.
     */
    public static boolean isUploadDelegated() {
        return false;
    }

    /**
     * Only records the key in the log; nothing is uploaded here.
     */
    public static void upload(String key) {
        LogManager.getInstance().info("Logger2", "upload " + key);
    }
}
