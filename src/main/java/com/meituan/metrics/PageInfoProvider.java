package com.meituan.metrics;

import java.util.Map;

/** A page that adds its own values to a metric; path says which metric ("cpu", "memory", ...). */
public interface PageInfoProvider {
    Map<String, Object> getPageInfo(String path);
}
