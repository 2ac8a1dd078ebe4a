/*
 * Lazily creates one process-wide executor with a single worker thread and a queue bounded at 1000
 * tasks. Tasks run one after another in the order they were submitted, which keeps queued log
 * writes in order.
 */
package com.meituan.android.common.locate.megrez.library.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SingleThreadPool {
    private static String THREAD_NAME_PREFIX = "LocateThreadPool ";
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built pool.
     */
    private static volatile SingleThreadPool instance = null;
    private ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "locate-singleThreadPool-1");
        }
    };
    /**
     * Core and maximum size are both 1, so no thread is ever above core size, the keep-alive never
     * applies and the one worker stays.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue(1000), this.threadFactory);

    private SingleThreadPool() {
    }

    public static SingleThreadPool getInstance() {
        if (instance == null) {
            synchronized (SingleThreadPool.class) {
                if (instance == null) {
                    instance = new SingleThreadPool();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        try {
            // When the queue is full, submit throws RejectedExecutionException, which is
            // swallowed, so the task is dropped. Exceptions thrown inside a task are held by the
            // returned Future, which is discarded.
            this.executor.submit(runnable);
        } catch (Throwable unused) {
        }
    }
}
