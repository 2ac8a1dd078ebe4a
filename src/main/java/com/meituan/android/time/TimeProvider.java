package com.meituan.android.time;

/** The clock that dates, calendars and feeds read "now" from. */
public class TimeProvider {

    private TimeProvider() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
