package com.dianping.picassocontroller.monitor;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Times named steps of the runtime; each end is logged with the url and code it is filed under.
 */
public class Timer {
    private static final String TAG = "PicassoTimer";
    private final Map<String, Long> starts = new HashMap<>();

    public void start(String name) {
        starts.put(name, SystemClock.elapsedRealtime());
    }

    /** Returns the time since start(name) in ms, or -1 if it was not started. */
    public long end(String name, String url, int code) {
        Long start = starts.remove(name);
        if (start == null) {
            return -1;
        }
        long cost = SystemClock.elapsedRealtime() - start;
        Log.d(TAG, name + " " + url + " code=" + code + " " + cost + "ms");
        return cost;
    }
}
