/*
 * Holds one page's CPU usage as a running average and a maximum, and serializes them as two metric
 * entries tagged with the page name.
 */
package com.meituan.metrics.sampler.cpu;

import com.meituan.metrics.sampler.BaseMetric;
import com.meituan.metrics.util.MetricBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CpuMetric extends BaseMetric {

    private String pageName;
    private double avgCpu;
    private double maxCpu;
    private int sampleCount;

    CpuMetric(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Updates the mean without storing samples; with an average of 10 over 2 samples, a new 40
     * gives (10*2 + 40)/3 = 20. maxCpu starts at 0, so a negative value never raises it.
     */
    void addSample(double usage) {
        avgCpu = (avgCpu * sampleCount + usage) / (sampleCount + 1);
        if (maxCpu < usage) {
            maxCpu = usage;
        }
        sampleCount++;
    }

    /**
     * The no-argument constructor leaves pageName null, so getKey returns null.
     */
    public CpuMetric() {
    }

    public double getMaxCpu() {
        return maxCpu;
    }

    @Override
    public String getKey() {
        return pageName;
    }

    @Override
    public String getMetricType() {
        return "mobile.cpu.v2";
    }

    public String getAvgMetricName() {
        return "mobile.cpu.avg";
    }

    @Override
    public double getValue() {
        return avgCpu;
    }

    @Override
    public void buildJson(JSONObject jsonObject) throws JSONException {
        JSONArray metricsArray = new JSONArray();
        JSONObject tags = new JSONObject();
        tags.put("pageName", pageName);
        // Both entries share one tags object, and their values go through the inherited format.
        metricsArray.put(MetricBuilder.build("mobile.cpu.avg", format(avgCpu), tags, extraInfo));
        metricsArray.put(MetricBuilder.build("mobile.cpu.max", format(maxCpu), tags, extraInfo));
        jsonObject.put("metrics", metricsArray);
    }
}
