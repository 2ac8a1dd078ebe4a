/*
 * Adapts task-scheduling calls to a TaskExecutor held in the static volatile sTarget, through a
 * lazily created singleton. Each method reads the delegate once and forwards the task and its
 * arguments unchanged. If the delegate is null, the method logs an error and returns early, so the
 * task is dropped and never runs. If the delegate throws while scheduling, the exception is logged
 * and swallowed and the caller sees no failure.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.log.Logger;
import com.sankuai.xm.threadpool.TaskExecutor;

public class ThreadPoolWrapper implements TaskExecutor {

    /**
     * Package-private and shared by all instances; it is null until code in this package assigns
     * it.
     */
    static volatile TaskExecutor sTarget = null;
    private static ThreadPoolWrapper sInstance;

    /**
     * 获取单例实例
     *
     */
    public static ThreadPoolWrapper getInstance() {
        // The inner check under the class lock makes sure threads that raced past the first check
        // construct only one instance.
        if (sInstance == null) {
            synchronized (ThreadPoolWrapper.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolWrapper();
                }
            }
        }
        return sInstance;
    }

    private TaskExecutor getTarget() {
        return sTarget;
    }

    @Override
    public void runOnUIThread(Runnable task, long delay) {
        try {
            TaskExecutor target = getTarget();
            // Returning here drops the task, and the caller gets no signal beyond the error log.
            if (target == null) {
                Logger.error("ThreadPoolWrapper::runOnUIThread sTarget null");
                return;
            }
            target.runOnUIThread(task, delay);
        } catch (Exception exception) {
            Logger.exception(exception, "ThreadPoolWrapper");
        }
    }

    @Override
    public void runOnIOThread(Runnable task) {
        try {
            TaskExecutor target = getTarget();
            if (target == null) {
                Logger.error("ThreadPoolWrapper::runOnIOThread sTarget null");
                return;
            }
            target.runOnIOThread(task);
        } catch (Exception exception) {
            Logger.exception(exception, "ThreadPoolWrapper");
        }
    }

    @Override
    public void runOnIOThread(Runnable runnable, long delay) {
        try {
            TaskExecutor target = getTarget();
            if (target == null) {
                Logger.error("ThreadPoolWrapper::runOnIOThread sTarget null");
                return;
            }
            target.runOnIOThread(runnable, delay);
        } catch (Exception exception) {
            Logger.exception(exception, "ThreadPoolWrapper");
        }
    }

    /**
     * The int argument goes to the delegate untouched; this method does not check it.
     */
    @Override
    public void runOnQueueThread(int arg, Runnable r) {
        try {
            TaskExecutor target = getTarget();
            if (target == null) {
                Logger.error("ThreadPoolWrapper::runOnQueueThread sTarget null");
                return;
            }
            target.runOnQueueThread(arg, r);
        } catch (Exception exception) {
            Logger.exception(exception, "ThreadPoolWrapper");
        }
    }

    @Override
    public void runOnPoolThread(int queueId, int poolId, Runnable r) {
        try {
            TaskExecutor target = getTarget();
            if (target == null) {
                Logger.error("ThreadPoolWrapper::runOnPoolThread sTarget null");
                return;
            }
            target.runOnPoolThread(queueId, poolId, r);
        } catch (Exception exception) {
            Logger.exception(exception, "ThreadPoolWrapper");
        }
    }
}
