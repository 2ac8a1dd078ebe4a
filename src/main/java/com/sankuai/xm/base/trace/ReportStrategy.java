/*
 * Chooses how a trace is reported. fromOrdinal maps an int to a constant and falls back to NORMAL
 * for any value outside the ordinals, such as -1 or 2.
 */
package com.sankuai.xm.base.trace;

/**
 * 上报策略
 */
public enum ReportStrategy {
    NORMAL,
    ONLY_FAIL;

    public static ReportStrategy fromOrdinal(int value) {
        for (ReportStrategy strategy : ReportStrategy.values()) {
            if (strategy.ordinal() == value) {
                return strategy;
            }
        }
        return NORMAL;
    }
}
