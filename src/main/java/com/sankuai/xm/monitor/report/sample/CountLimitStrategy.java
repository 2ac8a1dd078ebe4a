/*
 * Gates reports by a per-key count of consecutive failures. record resets a key's count to zero on
 * success and adds one on failure. canReport compares that count with the limit of a CountRule,
 * and counts are kept in one inner map per event type.
 */
package com.sankuai.xm.monitor.report.sample;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class CountLimitStrategy implements ReportStrategy {

    private ConcurrentHashMap<String, HashMap<String, Integer>> counters = new ConcurrentHashMap<>();

    CountLimitStrategy() {
    }

    @Override
    public boolean canReport(String eventType, String key, ReportRule rule) {
        boolean canReport = false;
        if (rule instanceof CountRule) {
            CountRule countRule = (CountRule) rule;
            HashMap<String, Integer> countMap = counters.get(eventType);
            if (countMap != null) {
                Integer count = countMap.get(key);
                // With a limit of 3, a stored count of 3 gives 4 > 3 and allows a report, while 2
                // gives 3 > 3 and refuses. An event type with no map yet yields false.
                canReport = count == null || count + 1 > countRule.getLimit();
            }
        }

        return canReport;
    }

    @Override
    public synchronized void record(String eventType, String key, boolean success) {
        HashMap<String, Integer> countMap = counters.get(eventType);
        if (countMap != null) {
            Integer count = countMap.get(key);
            int realCount = success ? 0 : ((count == null) ? 1 : (count + 1));
            countMap.put(key, realCount);
        } else {
            countMap = new HashMap<>();
            countMap.put(key, success ? 0 : 1);
            counters.put(eventType, countMap);
        }
    }
}
