/*
 * Thread helpers for the loader. runOnMain runs a task immediately when already on the main looper
 * and posts it otherwise, so only main-thread callers see it finish before returning.
 * NamedThreadFactory gives the image pool numbered threads.
 */
package com.dianping.imagemanager.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /**
     * Names its threads "name-1", "name-2", ...
     */
    public static class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        public NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            // Daemon threads don't by themselves keep the process's JVM from exiting.
            t.setDaemon(true);
            return t;
        }
    }
}
