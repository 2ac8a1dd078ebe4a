package com.meituan.android.common.holmes.strategy;

import java.util.Map;

/** How Holmes' tracing behaves: on or off, its interval (ms) and extra settings. */
public interface Strategy {
    boolean isEnabled();

    int getInterval();

    Map<String, String> getExtras();
}
