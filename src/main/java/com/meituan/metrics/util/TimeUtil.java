package com.meituan.metrics.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Milliseconds since boot, for spans that must not jump with the wall clock. */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    public static long currentTime() {
        return SystemClock.elapsedRealtime();
    }

    public static long getUptime() {
        return SystemClock.uptimeMillis();
    }

    /** Uptime at which this process started, on the same clock as getUptime. */
    public static long getStartTime() {
        return android.os.Process.getStartUptimeMillis();
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}
