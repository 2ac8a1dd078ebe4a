package com.meituan.crashreporter;

import java.util.Map;

/** Adds the host's own values to a crash report of the given type. */
public interface DataProvider {
    Map<String, Object> getData(String type, boolean isForeground);
}
