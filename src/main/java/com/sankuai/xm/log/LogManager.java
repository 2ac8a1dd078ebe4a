/*
 * Each log call goes to logcat first, then to a LogFileWriter created lazily once LifecycleManager
 * has a context. Until then, lines reach logcat only. The writer is built once with double-checked
 * locking. The static helpers turn format strings, tag objects and throwables into text for the
 * Logger, Logger2 and LogUtil facades.
 */
package com.sankuai.xm.log;

import android.content.Context;
import android.util.Log;

import com.sankuai.xm.base.lifecycle.LifecycleManager;

import java.io.File;

/**
 * Sends SDK log lines to logcat and, once a context is known, to the rotating files of
 * LogFileWriter under files/xm/log.
 */
public class LogManager {
    private volatile ISDKLogWriter writer;
    private volatile String logDir;

    private LogManager() {
    }

    public static LogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final LogManager INSTANCE = new LogManager();
    }

    /**
     * Null until a context is available, since it is only set when the writer is built.
     */
    String getLogDir() {
        ensureWriter();
        return logDir;
    }

    boolean isEncrypted() {
        ISDKLogWriter w = ensureWriter();
        return w != null && w.isEncrypted();
    }

    private ISDKLogWriter ensureWriter() {
        // The unlocked check keeps the common path lock-free; the volatile field makes the fully
        // initialized writer visible to other threads.
        if (writer == null) {
            Context context = LifecycleManager.getInstance().getContext();
            if (context != null) {
                synchronized (this) {
                    if (writer == null) {
                        String dir = new File(context.getFilesDir(), "xm" + File.separator + "log").getAbsolutePath();
                        LogFileWriter w = new LogFileWriter();
                        w.init(dir, context);
                        // logDir is set before writer is published, so any thread that sees a
                        // non-null writer also sees the directory.
                        logDir = dir;
                        writer = w;
                    }
                }
            }
        }
        return writer;
    }

    /**
     * priority selects the logcat level; level is the one-letter mark passed to the file writer.
     */
    void log(int priority, String level, String tag, String msg) {
        Log.println(priority, tag, msg);
        ISDKLogWriter w = ensureWriter();
        if (w != null) {
            w.writeLog(level, tag, msg);
        }
    }

    public void debug(String tag, String msg) {
        log(Log.DEBUG, "D", tag, msg);
    }

    public void info(String tag, String msg) {
        log(Log.INFO, "I", tag, msg);
    }

    public void warn(String tag, String msg) {
        log(Log.WARN, "W", tag, msg);
    }

    public void error(String tag, String msg) {
        log(Log.ERROR, "E", tag, msg);
    }

    static String format(String format, Object... args) {
        if (format == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        // A format that does not match its arguments falls back to the raw format instead of
        // throwing from a log call: format("%d", "x") returns "%d".
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    /**
     * A null tag becomes "xm", a Class gives its simple name and any other object gives the simple
     * name of its class.
     */
    static String tagOf(Object tag) {
        if (tag == null) {
            return "xm";
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        return tag.getClass().getSimpleName();
    }

    static String stackOf(Throwable t) {
        return t == null ? "" : Log.getStackTraceString(t);
    }
}
