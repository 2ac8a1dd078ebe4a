package com.sankuai.xm.login.net.taskqueue;

/**
 * The clock task due times are counted on: a monotonic millisecond count, unaffected by changes
 * of the wall clock.
 */
class TaskClock {
    static long now() {
        return System.nanoTime() / 1000000L;
    }
}
