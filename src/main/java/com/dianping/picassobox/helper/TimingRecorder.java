/*
 * Records wall-clock millisecond timestamps under string flags and measures the gap between two of
 * them; marking the same flag again overwrites its earlier time.
 */
package com.dianping.picassobox.helper;

import android.text.TextUtils;

import java.util.HashMap;

// 耗时信息打点
public class TimingRecorder {
    public HashMap<String, Long> timestamps = null;

    public TimingRecorder() {
        timestamps = new HashMap<String, Long>();
    }

    public void mark(String flag) {
        timestamps.put(flag, System.currentTimeMillis());
    }

    public long getTimestamp(String flag) {
        // The flag must have been marked: the stored Long is unboxed, and a missing entry throws
        // NullPointerException.
        return timestamps.get(flag);
    }

    /**
     * Returns 0 when either flag is empty or unmarked, or when end comes before begin; e.g. begin
     * 1000 and end 1250 give 250.
     */
    public long elapsed(String beginFlag, String endFlag) {
        long timestamp = 0l;
        if (!TextUtils.isEmpty(beginFlag) && !TextUtils.isEmpty(endFlag)) {
            Long begin = timestamps.get(beginFlag);
            Long end = timestamps.get(endFlag);
            if (begin != null && end != null && end - begin >= 0) {
                timestamp = end - begin;
            }
        }

        return timestamp;
    }
}
