/*
 * Sends timing events to ServiceEventReporter as maps. reportTime uses a caller-chosen event name
 * with just the time.
 */
package com.sankuai.xm.im.cache;

import com.sankuai.xm.monitor.ServiceEventReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how long creating or upgrading the message database took.
 */
class UpgradeReporter {
    static void reportTime(String name, long time) {
        Map<String, Object> map = new HashMap<>();
        map.put("time", time);
        ServiceEventReporter.recordMapEvent(name, map);
    }

    static void reportUpgrade(long time, int oldVersion, int newVersion) {
        Map<String, Object> map = new HashMap<>();
        map.put("time", time);
        map.put("old", oldVersion);
        map.put("new", newVersion);
        // The upgrade event is always named db_upgrade and carries both schema versions beside the
        // time.
        ServiceEventReporter.recordMapEvent("db_upgrade", map);
    }
}
