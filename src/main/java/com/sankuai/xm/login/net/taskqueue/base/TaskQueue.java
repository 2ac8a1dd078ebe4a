package com.sankuai.xm.login.net.taskqueue.base;

/**
 * A queue of tasks run one after the other on the queue's own thread, now or after a delay.
 */
public interface TaskQueue {
    int start();

    long submit(QueueTask task);

    long submitDelayed(QueueTask task, long delay, boolean repeat);

    void cancel(long taskId);
}
