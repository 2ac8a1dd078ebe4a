/*
 * Holds one eagerly created fixed pool of two threads, shared through a static instance. Tasks
 * beyond two wait in the pool's unbounded queue.
 */
package com.meituan.android.common.locate.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The locate SDK's worker pool for requests and database work.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    /**
     * At most two submitted tasks run at once.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
