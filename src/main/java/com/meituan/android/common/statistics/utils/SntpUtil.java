package com.meituan.android.common.statistics.utils;

/**
 * The server-corrected clock: the offset to the server's time is learnt from report answers and
 * cleared (marked unsynchronized) when the device clock changes.
 */
public class SntpUtil {
    private static volatile long offset;
    private static volatile boolean synchronizedTime;

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    public static boolean isTimeSynchronized() {
        return synchronizedTime;
    }

    public static void setTimeSynchronized(boolean value) {
        synchronizedTime = value;
    }

    /** Takes the server's time of now. */
    public static void syncTime(long serverTime) {
        if (serverTime > 0) {
            offset = serverTime - System.currentTimeMillis();
            synchronizedTime = true;
        }
    }
}
