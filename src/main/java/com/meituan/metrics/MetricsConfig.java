package com.meituan.metrics;

/** What the host app decides about metrics; override to change. */
public class MetricsConfig {
    public boolean isTrafficDisabled() {
        return false;
    }
}
