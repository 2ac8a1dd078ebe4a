package com.sankuai.xm.login.net.taskqueue.base;

/**
 * A unit of work run on a task queue's thread.
 */
public interface QueueTask {
    void execute();
}
