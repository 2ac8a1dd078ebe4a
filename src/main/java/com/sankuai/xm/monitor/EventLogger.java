/*
 * The log methods each build a fresh parameter map with params, which copies the caller's extras
 * and then sets serviceid to "4", overriding any serviceid passed in, and hand it to the monitor
 * service. logPair, logPairWithParams and logFlag add one key each and then report at once through
 * logEvent.
 */
package com.sankuai.xm.monitor;

import com.sankuai.xm.monitor.report.ReportScheduler;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns SDK events into monitor events of ElephantMonitorService; delayed and log events wait for
 * the next batch, the others are reported at once.
 */
public class EventLogger {
    private static Map<String, Object> params(Map<String, Object> extras) {
        Map<String, Object> map = new HashMap<>();
        if (extras != null) {
            map.putAll(extras);
        }
        map.put("serviceid", "4");
        return map;
    }

    public static void logEvent(String type, Map<String, Object> map) {
        ElephantMonitorService.getInstance().reportEventNow(type, params(map));
    }

    public static void logPair(String type, String param) {
        Map<String, Object> map = params(null);
        map.put("value", param);
        logEvent(type, map);
    }

    public static void logPairWithParams(String type, String key, Map<String, Object> map) {
        Map<String, Object> all = params(map);
        all.put("key", key);
        logEvent(type, all);
    }

    public static void logFlag(String type, String param) {
        Map<String, Object> map = params(null);
        map.put("flag", param);
        logEvent(type, map);
    }

    public static void logDelayedEvent(String type, Map<String, Object> map) {
        ElephantMonitorService.getInstance().reportEvent(type, params(map));
    }

    public static void writeLogEvent(String type, Map<String, Object> map) {
        ElephantMonitorService.getInstance().reportEvent(type, params(map));
    }

    /**
     * eventName is not used: the call flushes whatever the scheduler has queued, and does nothing
     * before the scheduler is started.
     */
    public static void upload(String eventName) {
        ReportScheduler.getInstance().flush();
    }

    /**
     * Values of zero or below are ignored by the scheduler.
     */
    public static void setReportInterval(long interval) {
        ReportScheduler.getInstance().setInterval(interval);
    }
}
