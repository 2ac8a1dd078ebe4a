package com.sankuai.xm.login.net.taskqueue;

/**
 * The loop of a task queue's thread: process runs the queue's tasks until the thread ends;
 * wakeUp makes it look at the queue again at once.
 */
public interface TaskQueueWorker {
    void process(AbstractTaskQueue queue);

    void wakeUp();
}
