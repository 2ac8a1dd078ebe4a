/*
 * Wraps a metric name, its value and a tag object into the JSON shape that reports send.
 */
package com.meituan.metrics.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MetricBuilder {

    /** One metric: {"metric": name, "value": value, "tags": tags plus the extra tags}. */
    public static JSONObject build(String metricName, String value, JSONObject tags, Map<String, Object> extraTags) throws JSONException {
        if (extraTags != null) {
            for (Map.Entry<String, Object> entry : extraTags.entrySet()) {
                // Extra tags go into the caller's tags object itself and overwrite any tag with
                // the same key; a null map leaves tags unchanged.
                tags.put(entry.getKey(), entry.getValue());
            }
        }
        JSONObject metric = new JSONObject();
        metric.put("metric", metricName);
        metric.put("value", value);
        metric.put("tags", tags);
        return metric;
    }
}
