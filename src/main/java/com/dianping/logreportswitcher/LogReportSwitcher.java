package com.dianping.logreportswitcher;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Switches for the log and report channels ("base", "metric", "crash", "jni", "anr", ...). A
 * channel is on until it is switched off.
 */
public class LogReportSwitcher {
    private static final LogReportSwitcher INSTANCE = new LogReportSwitcher();

    private final ConcurrentHashMap<String, Boolean> switches = new ConcurrentHashMap<>();
    private volatile String metricSampleConfig = "";

    public static LogReportSwitcher getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(String channel) {
        Boolean on = switches.get(channel);
        return on == null || on;
    }

    /**
     * JSON array of {"id", "sample"} rules; "" when none.
     */
    public String getMetricSampleConfig() {
        return metricSampleConfig;
    }
}
