package com.meituan.metrics.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The one background thread of metrics: tasks run in the order they are handed in. */
public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "metrics");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile boolean ready;

    public static ThreadManager getInstance() {
        return instance;
    }

    public void execute(ThreadTask task) {
        executor.execute(task);
    }

    /** Told once the system information is collected; reports wait for it. */
    public void notifyReady() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }
}
