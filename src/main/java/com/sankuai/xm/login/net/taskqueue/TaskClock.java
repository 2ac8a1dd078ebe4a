package com.sankuai.xm.login.net.taskqueue;

import android.os.SystemClock;

/**
 * The clock task due times are counted on: milliseconds since boot, unaffected by changes of the
 * wall clock.
 */
class TaskClock {
    static long now() {
        return SystemClock.elapsedRealtime();
    }
}
