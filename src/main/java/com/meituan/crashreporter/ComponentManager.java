package com.meituan.crashreporter;

/**
 * Starts the parts of the crash reporter that its config switches on: with crashes enabled, an
 * uncaught Java exception is reported at once, then handed to the handler that was there before.
 */
class ComponentManager implements Thread.UncaughtExceptionHandler {
    private static final ComponentManager instance = new ComponentManager();
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean installed;

    static ComponentManager getInstance() {
        return instance;
    }

    synchronized void init() {
        if (!installed && CrashReporter.getInstance().getConfig().isCrashEnabled()) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            installed = true;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            CrashReporter.reportCrash(ex, 0, "crash in thread " + thread.getName(), true);
        } catch (Throwable ignored) {
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
