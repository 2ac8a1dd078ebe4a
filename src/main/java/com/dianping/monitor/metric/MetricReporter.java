package com.dianping.monitor.metric;

/**
 * Takes metric records and sends them.
 */
public interface MetricReporter {
    void addRecord(MetricRecord record);

    /**
     * Sends what is pending now.
     */
    void flush();

    /**
     * Per mille of the values of this metric that are kept; -1 keeps all.
     */
    int getSampleRate(String key);
}
