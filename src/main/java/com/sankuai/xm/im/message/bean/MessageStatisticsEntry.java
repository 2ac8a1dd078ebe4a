/*
 * Times one statistics record and collects its properties in one map: the clock starts in the
 * constructor, pause folds the running time into elapsed, and stop stores that total under "time".
 * Every method but the constructor synchronizes on the entry.
 */
package com.sankuai.xm.im.message.bean;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Timing and properties of one statistics record: the clock runs from creation until pause or
 * stop; stop puts the time it ran under "time".
 */
public class MessageStatisticsEntry {
    private final HashMap<String, Object> data = new HashMap<>();
    private long runningSince;
    private long elapsed;
    private boolean ended;

    public MessageStatisticsEntry(String name) {
        data.put("name", name);
        runningSince = SystemClock.elapsedRealtime();
    }

    public synchronized void setMessage(IMMessage msg) {
        if (msg != null) {
            data.put("msgUuid", msg.getMsgUuid());
            data.put("type", msg.getMsgType());
            data.put("category", msg.getCategory());
        }
    }

    public synchronized void addProperty(String key, Object value) {
        data.put(key, value);
    }

    public synchronized void pause() {
        // runningSince 0 marks a stopped clock, so a second pause, or stop after end, adds
        // nothing: created at 1000 ms, paused at 1500 and stopped at 2000, the entry records time
        // 500.
        if (runningSince > 0) {
            elapsed += SystemClock.elapsedRealtime() - runningSince;
            runningSince = 0;
        }
    }

    public synchronized void stop() {
        pause();
        data.put("time", elapsed);
    }

    public synchronized void end() {
        pause();
        ended = true;
    }

    public synchronized HashMap<String, Object> getData() {
        // Returns a shallow copy, so callers can't add or remove the entry's keys.
        return new HashMap<>(data);
    }
}
