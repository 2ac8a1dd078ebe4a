/*
 * Base for one collected metric, stamped with its creation time in milliseconds and holding a
 * name, tag, attributes, version and status. Subclasses supply the key, category, value and JSON
 * fields. toJsonObject and toString both serialize through fillJson.
 */
package com.meituan.metrics.model;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MetricsModel {
    private String name;
    public String tag;
    public long timestamp;
    public Map<String, Object> attributes;
    public int version = 1;
    /**
     * -1 until setStatus is called.
     */
    private int status = -1;

    public MetricsModel() {
        this.timestamp = System.currentTimeMillis();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    protected abstract void fillJson(JSONObject jsonObject) throws JSONException;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 转为JSON数据
     */
    public final JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // If fillJson throws, the exception is only printed, and the returned object holds
            // whatever fields were written before the failure.
            fillJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean isReportable() {
        // Always true here; subclasses may override it to report false.
        return true;
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }

    public abstract String getKey();

    public abstract String getCategory();

    public abstract double getValue();

}
