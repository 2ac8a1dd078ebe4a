/*
 * Process-wide variant of the CPU metric: samples build up the inherited running average, but it
 * is tagged with the process name and reports only that average as one entry.
 */
package com.meituan.metrics.sampler.cpu;

import com.meituan.metrics.util.MetricBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessCpuMetric extends CpuMetric {
    private String processName;

    /**
     * Uses the no-argument parent constructor, so the inherited page name stays null.
     */
    public ProcessCpuMetric(String processName) {
        this.processName = processName;
    }

    public String getProcessName() {
        return processName;
    }

    @Override
    public String getMetricType() {
        return "mobile.process.cpu";
    }

    @Override
    public void buildJson(JSONObject jsonObject) throws JSONException {
        JSONArray metricsArray = new JSONArray();
        JSONObject tags = new JSONObject();
        tags.put("processName", processName);
        // The inherited maximum is tracked but not reported here.
        metricsArray.put(MetricBuilder.build("mobile.process.cpu", format(getValue()), tags, extraInfo));
        jsonObject.put("metrics", metricsArray);
    }
}
