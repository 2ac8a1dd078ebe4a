/*
 * Allows a report for each event type and key until a successful report of it has been recorded;
 * failed reports leave the key reportable. Recorded keys are kept in one set per event type, and
 * rules other than OnceRule are refused.
 */
package com.sankuai.xm.monitor.report.sample;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class OnceStrategy implements ReportStrategy {

    private ConcurrentHashMap<String, HashSet<String>> recordedKeys = new ConcurrentHashMap<>();

    OnceStrategy() {
    }

    @Override
    public boolean canReport(String eventType, String key, ReportRule rule) {
        boolean canReport = false;
        if (rule instanceof OnceRule) {
            HashSet<String> records = recordedKeys.get(eventType);
            if (records != null) {
                canReport = !records.contains(key);
            } else {
                canReport = true;
            }
        }

        return canReport;
    }

    @Override
    public void record(String eventType, String key, boolean success) {
        if (success) {
            HashSet<String> records = recordedKeys.get(eventType);
            if (records != null) {
                synchronized (records) {
                    records.add(key);
                }
            } else {
                records = new HashSet<>();
                records.add(key);
                // If another thread installed a set first, the key is added to that set instead,
                // so the new set is dropped and the key is not lost.
                HashSet<String> existing = recordedKeys.putIfAbsent(eventType, records);
                if (existing != null) {
                    synchronized (existing) {
                        existing.add(key);
                    }
                }
            }
        }
    }
}
