/*
 * Declares the ways a task can be handed to a thread (UI with a delay, IO now or delayed, a
 * numbered queue, or a pool chosen by pool and task type), which implementers supply. The default
 * methods are aliases that forward to those calls, and scheduleRepeating builds a repeating IO
 * task from the one-shot delayed call.
 */
package com.sankuai.xm.threadpool;

public interface TaskExecutor {
    void runOnUIThread(Runnable task, long delay);

    void runOnIOThread(Runnable task);

    void runOnIOThread(Runnable task, long delay);

    void runOnQueueThread(int queue, Runnable task);

    void runOnPoolThread(int poolType, int taskType, Runnable task);

    default void execute(Runnable task) {
        runOnIOThread(task);
    }

    default void executeTask(int type, Runnable task) {
        runOnQueueThread(type, task);
    }

    default void executeInPool(int poolType, int taskType, Runnable task) {
        runOnPoolThread(poolType, taskType, task);
    }

    default void schedule(Runnable task, long delayMillis) {
        runOnIOThread(task, delayMillis);
    }

    /**
     * The first run happens periodMillis after this call, and each later run is queued
     * periodMillis after the previous one ends, so the gap is a fixed delay rather than a fixed
     * rate.
     */
    default void scheduleRepeating(final Runnable task, final long periodMillis) {
        runOnIOThread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Rescheduling sits in finally, so an exception from the task still queues the
                    // next run before it propagates, and the wrapper keeps rescheduling itself
                    // after every run.
                    runOnIOThread(this, periodMillis);
                }
            }
        }, periodMillis);
    }
}
