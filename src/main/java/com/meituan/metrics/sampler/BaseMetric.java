/*
 * Base class for sampled metrics. Subclasses give their type and add their own fields in
 * buildJson, which fillJson calls after writing the common fields. fillJson rebuilds extraInfo on
 * every call from pageInfo plus the session and activity count, so a subclass can read extraInfo
 * as the metric's tags inside buildJson.
 */
package com.meituan.metrics.sampler;

import com.meituan.metrics.model.MetricsModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A sampled metric of a page or process. Its JSON carries type, time, session and sample rate;
 * the page's own info and the session go into every metric's tags (extraInfo).
 */
public abstract class BaseMetric extends MetricsModel {
    /**
     * Locale.US keeps '.' as the decimal mark; two fixed decimals turn 3.14159 into "3.14" and 2
     * into "2.00".
     */
    protected final DecimalFormat valueFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    public int sampleRate;
    public Map<String, Object> pageInfo;
    protected Map<String, Object> extraInfo;
    private String sessionId;
    private int activityCount;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setActivityCount(int activityCount) {
        this.activityCount = activityCount;
    }

    public abstract String getMetricType();

    public String getDefaultMetricType() {
        return "mobile.metrics";
    }

    protected abstract void buildJson(JSONObject jsonObject) throws JSONException;

    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isReportable() {
        // Reporting depends only on isValid, so subclasses override that one method to drop empty
        // samples.
        return isValid();
    }

    @Override
    public String getCategory() {
        return getMetricType();
    }

    protected String format(double value) {
        return valueFormat.format(value);
    }

    @Override
    protected void fillJson(JSONObject jsonObject) throws JSONException {
        // A new map on each call keeps repeated serialisation from carrying stale keys; sessionId
        // and activityCount are put after pageInfo and replace any page keys of the same name.
        extraInfo = new HashMap<>();
        if (pageInfo != null) {
            extraInfo.putAll(pageInfo);
        }
        extraInfo.put("sessionId", sessionId);
        extraInfo.put("activityCount", activityCount);
        jsonObject.put("type", getMetricType());
        jsonObject.put("ts", timestamp);
        jsonObject.put("sampleRate", sampleRate);
        // Called last, so the subclass sees a filled extraInfo and can overwrite any common key.
        buildJson(jsonObject);
    }
}
