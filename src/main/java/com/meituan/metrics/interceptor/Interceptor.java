package com.meituan.metrics.interceptor;

import com.meituan.metrics.model.MetricsModel;

/** Sees each metric when it is recorded (queued) and when it is sent. */
public interface Interceptor {
    void onRecord(MetricsModel metricsData);

    void onReport(MetricsModel metricsData);
}
