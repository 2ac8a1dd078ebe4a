/*
 * Builds one "net" stat with chained setters and reports it through DataReporterWrapper, but only
 * for a random share of calls set by sampleRate. Header maps are stored as their total character
 * count, and a field is absent unless its setter ran.
 */
package com.sankuai.xm.monitor.statistics.net;

import com.sankuai.xm.extendwrapper.DataReporterWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Size and headers of one file transfer, reported as the "net" stat with the given sample rate.
 */
public class NetStatistics {
    private final Map<String, Object> values = new HashMap<>();
    /**
     * Defaults to 1, so without a call to sampleRate every report goes out.
     */
    private float sampleRate = 1f;

    public static NetStatistics create() {
        return new NetStatistics();
    }

    public NetStatistics url(String url) {
        values.put("url", url);
        return this;
    }

    public NetStatistics type(int type) {
        values.put("type", type);
        return this;
    }

    public NetStatistics sampleRate(float rate) {
        sampleRate = rate;
        return this;
    }

    public NetStatistics requestHeaders(Map<String, List<String>> headers) {
        values.put("req_header", headerSize(headers));
        return this;
    }

    public NetStatistics responseHeaders(Map<String, List<String>> headers) {
        values.put("resp_header", headerSize(headers));
        return this;
    }

    public NetStatistics requestSize(long size) {
        values.put("req_size", size);
        return this;
    }

    public NetStatistics responseSize(long size) {
        values.put("resp_size", size);
        return this;
    }

    public void report() {
        // A rate of 1 or more always reports; otherwise nextFloat, which lies in [0, 1), must fall
        // below it, so 0.25 reports about one call in four and 0 or less never reports.
        if (sampleRate >= 1f || new Random().nextFloat() < sampleRate) {
            DataReporterWrapper.getInstance().reportStat("net", values);
        }
    }

    /**
     * Sums the lengths of non-null keys and values, e.g. {"Range": ["bytes=0-9"]} gives 5 + 9 =
     * 14.
     */
    private static long headerSize(Map<String, List<String>> headers) {
        long size = 0;
        if (headers != null) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                size += e.getKey() == null ? 0 : e.getKey().length();
                if (e.getValue() != null) {
                    for (String v : e.getValue()) {
                        size += v == null ? 0 : v.length();
                    }
                }
            }
        }
        return size;
    }
}
