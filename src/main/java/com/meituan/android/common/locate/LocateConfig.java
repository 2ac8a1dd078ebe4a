package com.meituan.android.common.locate;

/**
 * String settings handed to a loader (locationTimeout, cacheValidTime, gpsMinTime ...).
 */
public interface LocateConfig {
    void put(String key, String value);

    String get(String key);
}
