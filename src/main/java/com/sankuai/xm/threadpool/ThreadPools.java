/*
 * Creates scheduled executors, single-thread executors and threads, asking JarvisExecutors first
 * and falling back to the JDK when it returns null. Every pool or thread name passes through
 * poolName or threadName, so callers give only the module part, and the shown fallbacks use that
 * name only for threads, not for executors.
 */
package com.sankuai.xm.threadpool;

import com.sankuai.android.jarvis.JarvisExecutors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class ThreadPools {
    public static ScheduledExecutorService newScheduledExecutor(String poolName, int corePoolSize, ThreadFactory threadFactory) {
        // The prefix is applied here, so a caller passing "io" gets "xm_p_io" in the call to
        // Jarvis.
        poolName = poolName(poolName);
        ScheduledExecutorService executor;
        if (threadFactory == null) {
            executor = JarvisExecutors.newScheduledThreadPool(poolName, corePoolSize);
        } else {
            executor = JarvisExecutors.newScheduledThreadPoolWithFactory(poolName, corePoolSize, threadFactory);
        }

        // Fall back to the plain JDK executors when Jarvis does not provide one
        if (executor == null) {
            if (threadFactory == null) {
                // The JDK fallback takes no name, so these threads keep the default names unless a
                // custom factory sets them.
                executor = Executors.newScheduledThreadPool(corePoolSize);
            } else {
                executor = Executors.newScheduledThreadPool(corePoolSize, threadFactory);
            }
        }

        return executor;
    }

    public static ExecutorService newSingleThreadExecutor(String poolName, ThreadFactory threadFactory) {
        poolName = poolName(poolName);
        ExecutorService executor;
        if (threadFactory == null) {
            executor = JarvisExecutors.newSingleThreadExecutor(poolName);
        } else {
            executor = JarvisExecutors.newSingleThreadExecutorWithFactory(poolName, threadFactory);
        }

        // Same fallback rule as newScheduledExecutor: the JDK executor is used only when Jarvis
        // hands back null, and it does not carry poolName.
        if (executor == null) {
            if (threadFactory == null) {
                executor = Executors.newSingleThreadExecutor();
            } else {
                executor = Executors.newSingleThreadExecutor(threadFactory);
            }
        }

        return executor;
    }

    /**
     * The fallback Thread is created but not started, so the caller still has to start it.
     */
    public static Thread newThread(String threadName, Runnable runnable) {
        threadName = threadName(threadName);
        Thread thread = JarvisExecutors.newThread2(threadName, runnable);
        if (thread == null) {
            // Without Jarvis, the name is set directly on a plain Thread, so the thread still
            // carries the "xm_t_" prefix.
            thread = new Thread(runnable);
            thread.setName(threadName);
        }

        return thread;
    }

    /**
     * Pure string prefixing, so a null module yields "xm_p_null" rather than an exception.
     */
    public static String poolName(String module) {
        return "xm_p_" + module;
    }

    public static String threadName(String module) {
        return "xm_t_" + module;
    }
}
