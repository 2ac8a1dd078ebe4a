/*
 * Memory of one page, or of no page when built with the package-private constructor. It holds a
 * quick PSS in bytes and seven detailed fields in KB, each -1 until setMemoryInfo runs.
 * Serialisation goes from BaseMetric.fillJson into buildJson, which writes a one-element metrics
 * array with the formatted MB value, then a details object with the raw KB fields, the page name
 * and maxHeap.
 */
package com.meituan.metrics.sampler.memory;

import com.meituan.metrics.sampler.BaseMetric;
import com.meituan.metrics.util.MetricBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Memory of one page: the quick PSS reading (bytes) and the detailed reading (KB, -1 when not
 * read). Its value is the total PSS in MB.
 */
public class MemoryMetricBase extends BaseMetric {
    /** 1 quick PSS, 2 detailed reading, 3 both. */
    public int sampleType;
    protected Map<String, Object> tags;
    private final String pageName;
    private final int maxHeapKb;
    private long pss;
    private int totalPssKb = -1;
    private int javaPssKb = -1;
    private int nativePssKb = -1;
    private int codeKb = -1;
    private int stackKb = -1;
    private int graphicsKb = -1;
    private int jvmHeapKb = -1;

    public MemoryMetricBase(String pageName, int maxHeapKb) {
        this.pageName = pageName;
        this.maxHeapKb = maxHeapKb;
    }

    /**
     * Leaves pageName null, so getKey returns null for such a metric.
     */
    MemoryMetricBase(int maxHeapKb) {
        this(null, maxHeapKb);
    }

    public void setPss(long pssBytes) {
        this.pss = pssBytes;
    }

    public void setMemoryInfo(int totalPss, int javaPss, int nativePss, int code, int stack, int graphics, int jvmHeap) {
        this.totalPssKb = totalPss;
        this.javaPssKb = javaPss;
        this.nativePssKb = nativePss;
        this.codeKb = code;
        this.stackKb = stack;
        this.graphicsKb = graphics;
        this.jvmHeapKb = jvmHeap;
    }

    /** Total PSS in MB: the detailed reading when there is one, else the quick one. */
    public double getMemoryValue() {
        // For example, totalPssKb 51200 gives 50.0 MB; with no detailed reading (-1, or 0), a pss
        // of 104857600 bytes gives 100.0 MB.
        return totalPssKb > 0 ? totalPssKb / 1024.0 : pss / 1048576.0;
    }

    @Override
    public double getValue() {
        return getMemoryValue();
    }

    public String getMetricName() {
        return getType();
    }

    public String getType() {
        return "mobile.memory.v2";
    }

    @Override
    public String getMetricType() {
        return getType();
    }

    @Override
    public String getKey() {
        return pageName;
    }

    public Map<String, Object> getMetricMap() {
        return toMetricMap(true);
    }

    protected Map<String, Object> toMetricMap(boolean withPage) {
        Map<String, Object> map = new HashMap<>();
        if (withPage) {
            map.put("pageName", pageName);
        }
        map.put("pss", totalPssKb);
        map.put("javaPss", javaPssKb);
        map.put("nativePss", nativePssKb);
        map.put("code", codeKb);
        map.put("stack", stackKb);
        map.put("graphics", graphicsKb);
        map.put("jvmHeap", jvmHeapKb);
        map.put("maxHeap", maxHeapKb);
        return map;
    }

    @Override
    public boolean isValid() {
        // A metric with neither reading (pss 0 and total -1) has value 0, so it is not valid and
        // not reported.
        return getMemoryValue() > 0;
    }

    @Override
    protected void buildJson(JSONObject jsonObject) throws JSONException {
        // Tags come from the extraInfo that fillJson has just rebuilt; appendJson called on its
        // own uses whatever tags holds at that time.
        tags = extraInfo;
        appendJson(jsonObject);
        jsonObject.put("details", new JSONObject(getMetricMap()));
    }

    public void appendJson(JSONObject jsonObject) throws JSONException {
        JSONArray metricsArray = new JSONArray();
        JSONObject pageTags = new JSONObject();
        pageTags.put("pageName", pageName);
        // The value goes out with two decimals, e.g. 50.0 MB as "50.00".
        metricsArray.put(MetricBuilder.build("mobile.memory.v2", valueFormat.format(getValue()), pageTags, tags));
        jsonObject.put("metrics", metricsArray);
    }
}
