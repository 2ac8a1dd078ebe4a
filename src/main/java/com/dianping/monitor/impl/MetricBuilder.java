package com.dianping.monitor.impl;

import java.util.List;

/**
 * Collects the values and tags of one metric record.
 */
public interface MetricBuilder {
    MetricBuilder putValues(String key, List<Float> values);

    MetricBuilder putTag(String key, String value);
}
