package com.dianping.base.push.pushservice.util;

import android.content.Context;

public class TimeUtils {
    /**
     * Now, in ms since the epoch, as push message expiry times are given.
     */
    public static long getCurrentTime(Context context) {
        return System.currentTimeMillis();
    }
}
