/*
 * Builds one MetricRecord for a business id through chained addTag and addValues calls and hands
 * it to the "metric" reporter on send. The record is created once per monitor, so each send passes
 * the same record with all tags and values gathered so far.
 */
package com.dianping.monitor.impl;

import android.content.Context;

import com.dianping.monitor.metric.MetricRecord;
import com.dianping.monitor.metric.MetricReporter;
import com.dianping.monitor.picasso.PicassoReporterFactory;

import java.util.HashMap;
import java.util.List;

/**
 * One metric record of a business id, sent through the app's metric reporter; the environment
 * goes with it as tag "env".
 */
public class MetricMonitor {
    private final MetricRecord record = new MetricRecord();
    private final MetricReporter reporter;

    public MetricMonitor(int bizId, Context context, String environment) {
        // The id travels as text, for example 12 becomes "12"; the page name is empty.
        record.bizType = String.valueOf(bizId);
        record.pageName = "";
        record.tags = new HashMap<>();
        record.values = new HashMap<>();
        record.tags.put("env", environment == null ? "" : environment);
        reporter = PicassoReporterFactory.getReporter(context, "metric", "");
    }

    public MetricMonitor addTag(String key, String value) {
        // Null keys or values are dropped silently; a repeated key replaces the earlier entry.
        if (key != null && value != null) {
            record.tags.put(key, value);
        }
        return this;
    }

    public MetricMonitor addValues(String key, List<Float> values) {
        if (key != null && values != null) {
            record.values.put(key, values);
        }
        return this;
    }

    public void send() {
        // The timestamp is taken at send time in whole seconds, so 1500 ms since the epoch gives
        // 1.
        record.timestamp = System.currentTimeMillis() / 1000;
        reporter.addRecord(record);
    }
}
