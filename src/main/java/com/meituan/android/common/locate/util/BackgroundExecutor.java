/*
 * Provides one lazily created, process-wide single-thread scheduler. Both execute and
 * executeDelayed feed it, so every submitted task runs one at a time on the same daemon thread
 * named "locate-background".
 */
package com.meituan.android.common.locate.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The one background thread of the locate SDK.
 */
public class BackgroundExecutor {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile BackgroundExecutor instance;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "locate-background");
                    // The thread is a daemon, so a pending or delayed task does not keep the JVM
                    // from exiting.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                // The second null check under the lock stops two racing callers from each creating
                // an instance.
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the shared executor itself, so shutting it down would stop every other user of this
     * thread.
     */
    public ScheduledExecutorService getExecutor() {
        return executor;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        // The delay is in milliseconds. A long-running earlier task pushes later ones back, since
        // there is only one thread.
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
