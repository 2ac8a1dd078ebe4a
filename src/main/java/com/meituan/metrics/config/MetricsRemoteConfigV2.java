package com.meituan.metrics.config;

/** Daily limits for metrics sent at once (version 2); 0 or less means no limit. */
public class MetricsRemoteConfigV2 {
    public int dayLimit;
    public int dayLimitPerPage;
}
