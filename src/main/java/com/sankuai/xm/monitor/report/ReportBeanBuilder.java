/*
 * Produces a ReportBean whose value is the event's JSON text.
 */
package com.sankuai.xm.monitor.report;

import com.sankuai.xm.monitor.report.db.ReportBean;

import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the JSON event {"nm": name, "ts": time, ...params}; "ts_preset" in the params is the
 * time the event happened.
 */
public class ReportBeanBuilder {
    public ReportBean build(String name, Map<String, Object> params) {
        JSONObject json = new JSONObject();
        try {
            long ts = System.currentTimeMillis();
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    // A ts_preset that is not a Long, for example an Integer, is not used as the
                    // time and is copied as an ordinary key.
                    if ("ts_preset".equals(e.getKey()) && e.getValue() instanceof Long) {
                        ts = (Long) e.getValue();
                    } else {
                        json.put(e.getKey(), JSONObject.wrap(e.getValue()));
                    }
                }
            }
            // Written after the params, so params named nm or ts are replaced. Example:
            // {ts_preset: 1000L, a: 1} yields {"a":1,"nm":name,"ts":1000}.
            json.put("nm", name);
            json.put("ts", ts);
        } catch (Exception e) {
            // Any JSON failure, such as a non-finite double, yields null.
            return null;
        }
        ReportBean bean = new ReportBean();
        bean.name = name;
        bean.value = json.toString();
        return bean;
    }
}
