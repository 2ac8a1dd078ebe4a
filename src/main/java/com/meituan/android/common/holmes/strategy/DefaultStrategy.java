/*
 * Always-on strategy: tracing enabled, an interval of 5 * 60 * 1000 (300000), and no extras
 * (null).
 */
package com.meituan.android.common.holmes.strategy;

import java.util.Map;

/**
 * 默认控制策略
 */
public class DefaultStrategy implements Strategy {

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getInterval() {
        return 5 * 60 * 1000;
    }

    @Override
    public Map<String, String> getExtras() {
        return null;
    }
}
