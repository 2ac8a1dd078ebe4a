/*
 * Runs the crash reporter's background work on one daemon thread named crash-reporter, created on
 * first use. Tasks run one at a time in the order they are submitted, and the thread never keeps
 * the process alive.
 */
package com.meituan.crashreporter.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The background thread of the crash reporter. */
public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    private ExecutorService executor;

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public synchronized void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "crash-reporter");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    public void execute(Runnable task) {
        // Calling init() here means no caller has to initialize first; repeated calls keep the
        // same executor.
        init();
        executor.execute(task);
    }
}
