package com.meituan.android.fmp.test.online;

/**
 * Keeps when the page being measured started (ms since the epoch).
 */
public class FmpOnlineTracker {
    private static final FmpOnlineTracker INSTANCE = new FmpOnlineTracker();

    private volatile long startTime;

    public static FmpOnlineTracker getInstance() {
        return INSTANCE;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
