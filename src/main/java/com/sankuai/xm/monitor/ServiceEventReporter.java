/*
 * Thin static wrappers over EventLogger for the service layer. Most of them tag the parameters
 * with serviceid 4, working on their own map, while recordPair and recordFlag pass their arguments
 * through untouched. recordDailyActive adds an active event that is sent once per day and app
 * version for each event name, with deduplication kept in BaseManager preferences.
 */
package com.sankuai.xm.monitor;

import android.text.TextUtils;

import com.sankuai.xm.base.BaseManager;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Service层上报SDK
 */

public class ServiceEventReporter {
    //1.事件、参数对
    public static void recordPair(String eventType, String param) {
        // Passed through as is, without a serviceid.
        EventLogger.logPair(eventType, param);
    }
    //2.事件、参数list
    public static void recordPairWithParams(String eventType, String key, Map<String, Object> map) {
        EventLogger.logPairWithParams(eventType, key, buildParams(map));
    }
    //3.事件、参数
    public static void recordFlag(String eventType, String param) {
        EventLogger.logFlag(eventType, param);
    }

    //仅事件名
    public static void recordSimple(String eventType) {
        // A fresh map that holds only serviceid.
        Map<String, Object> map = new HashMap<>();
        map.put("serviceid", "4");
        EventLogger.logEvent(eventType, map);
    }

    //自定义事件
    public static void recordObjectField(String eventType, String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("serviceid", "4");
        // The key is put after serviceid, so a key named serviceid replaces the 4.
        map.put(key, value);
        EventLogger.logEvent(eventType, map);
    }

    //5.事件、自定义参数list
    public static void recordMapEvent(String eventType, Map<String, Object> map) {
        EventLogger.logEvent(eventType, buildParams(map));
    }

    //复制参数并加入 serviceid
    private static Map<String, Object> buildParams(Map<String, Object> extras) {
        // The caller's map is never changed; serviceid is put last, so it overrides any serviceid
        // the caller passed, and a null map yields just serviceid.
        Map<String, Object> fields = new HashMap<>();
        if (extras != null) {
            fields.putAll(extras);
        }
        fields.put("serviceid", "4");
        return fields;
    }

    //延迟事件
    public static void recordDelayedEvent(String type, Map<String, Object> map) {
        EventLogger.logDelayedEvent(type, buildParams(map));
    }


    // 按天记录用户行为log
    public static void recordDailyActive(String eventName) {
        // The preference key is the event name itself, and the stored value is the last reported
        // day and app version, shaped as yyyyMMdd_version.
        String temp = BaseManager.getPreferences().getString(eventName, "");
        String eventTime = "";
        try {
            // If formatting throws, the value stays empty and nothing is reported; if only the
            // version lookup throws, the date alone is stored and compared.
            eventTime = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis());
            eventTime += "_" + ElephantMonitorService.getInstance().getReportInfo().getAppVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reports when either the day or the app version differs from the stored value, so an app
        // update on the same day reports again; the value is saved only after the event is handed
        // over.
        if (!TextUtils.isEmpty(eventTime) && !temp.equals(eventTime)) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Event name init gets the init flag, and every other name is counted as connect.
            if ("init".equals(eventName)) {
                map.put("init", 0);
            } else {
                map.put("connect", 0);
            }
            map.put("serviceid", "4");
            // Goes through recordDelayedEvent, which copies the map and sets serviceid again.
            recordDelayedEvent("active", map);
            BaseManager.getPreferences().edit().putString(eventName, eventTime).apply();
        }
    }

    //日志事件
    public static void recordLogEvent(String type, Map<String, Object> map) {
        EventLogger.writeLogEvent(type, buildParams(map));
    }

    public static void uploadEvents(String eventName){
        EventLogger.upload(eventName);
    }

    //设置上报间隔
    public static void setReportInterval(long interval){
        EventLogger.setReportInterval(interval);
    }
}
