package com.dianping.crashreport;

import com.dianping.util.exception.StackTraces;

/**
 * Reports an uncaught Java exception (type 1) with the name of its thread, then hands the
 * exception on to the handler that was installed before.
 */
public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    private JavaCrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    /**
     * Installs the handler once; CrashReporter.init must have run.
     */
    public static synchronized void install() {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof JavaCrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new JavaCrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            CrashReporter.report(1, StackTraces.getStackTraceString(throwable), "thread: " + thread.getName() + " (" + thread.getId() + ")");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
