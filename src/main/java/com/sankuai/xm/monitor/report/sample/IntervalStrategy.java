/*
 * Throttles reports per event type and key to one per interval. record stamps a key with the
 * uptime clock after a successful report. canReport allows another report only once more than the
 * IntervalRule's interval has passed, and refuses any other kind of rule.
 */
package com.sankuai.xm.monitor.report.sample;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class IntervalStrategy implements ReportStrategy {

    private ConcurrentHashMap<String, HashMap<String, Long>> timestamps = new ConcurrentHashMap<>();

    IntervalStrategy() {
    }

    @Override
    public boolean canReport(String eventType, String key, ReportRule rule) {
        boolean canReport = false;
        if (rule instanceof IntervalRule) {
            IntervalRule intervalRule = (IntervalRule) rule;
            HashMap<String, Long> intervals = timestamps.get(eventType);
            if (intervals != null) {
                Long lastTimestamp;
                synchronized (intervals) {
                    lastTimestamp = intervals.get(key);
                }
                // The comparison is strict: with an interval of 60000 and a stamp at 1000, an
                // uptime of 61000 gives false and 61001 gives true.
                canReport = (lastTimestamp == null) || (SystemClock.uptimeMillis() - lastTimestamp) > intervalRule.getInterval();
            } else {//第一次
                canReport = true;
            }
        }

        return canReport;
    }

    @Override
    public void record(String eventType, String key, boolean success) {
        if (success) {
            HashMap<String, Long> intervals = timestamps.get(eventType);
            if (intervals == null) {
                HashMap<String, Long> created = new HashMap<>();
                // putIfAbsent keeps a single map when two threads create one at once, and the
                // losing thread writes into the winner's map.
                intervals = timestamps.putIfAbsent(eventType, created);
                if (intervals == null) {
                    intervals = created;
                }
            }
            synchronized (intervals) {
                intervals.put(key, SystemClock.uptimeMillis());
            }
        }
    }
}
