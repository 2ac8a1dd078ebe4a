package com.sankuai.xm.threadpool;

/**
 * Submission interface for tasks; delay and period arguments are in milliseconds.
 */
public interface TaskExecutor {
    void execute(Runnable task);

    void executeTask(int type, Runnable task);

    void executeInPool(int poolType, int taskType, Runnable task);

    void schedule(Runnable task, long delayMillis);

    void scheduleRepeating(Runnable task, long periodMillis);
}
