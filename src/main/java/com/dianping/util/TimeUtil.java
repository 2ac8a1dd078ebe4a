package com.dianping.util;

import android.os.SystemClock;

public class TimeUtil {
    /**
     * Milliseconds since boot, so intervals survive wall-clock changes.
     */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }
}
