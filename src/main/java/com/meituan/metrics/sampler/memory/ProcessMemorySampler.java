/*
 * Holds process-wide memory figures using the fields it inherits from MemoryMetricBase, and
 * carries the process name that MemorySampler sets on it. When written as JSON it produces a
 * single metric whose tags include that name.
 */
package com.meituan.metrics.sampler.memory;

import com.meituan.metrics.util.MetricBuilder;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessMemorySampler extends MemoryMetricBase {

    private String processName;

    ProcessMemorySampler(int maxHeapKb) {
        super(maxHeapKb);
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getProcessName() {
        return this.processName;
    }

    @Override
    public Map<String, Object> getMetricMap() {
        return super.toMetricMap(false);
    }

    @Override
    public String getType() {
        return "mobile.process.memory";
    }

    @Override
    public void appendJson(JSONObject jsonObject) throws JSONException {
        JSONArray metricsArray = new JSONArray();

        JSONObject tagsPass = new JSONObject();
        tagsPass.put("processName", processName);
        // The value comes from the base class formatter, and the only tag added here is
        // processName, next to the inherited tags.
        metricsArray.put(MetricBuilder.build("mobile.process.memory", valueFormat.format(getValue()), tagsPass, tags));

        // put() replaces any existing "metrics" entry with this one-element array.
        jsonObject.put("metrics", metricsArray);
    }
}
