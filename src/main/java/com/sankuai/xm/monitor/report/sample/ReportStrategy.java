package com.sankuai.xm.monitor.report.sample;

/**
 * Decides by a rule whether an event may be reported, from the outcomes recorded per event type
 * and key.
 */
public interface ReportStrategy {
    boolean canReport(String eventType, String key, ReportRule rule);

    void record(String eventType, String key, boolean success);
}
