/*
 * Lists the report strategies; fromOrdinal maps an int to a constant and falls back to NORMAL when
 * the value is out of range.
 */
package com.sankuai.xm.base.trace;

/**
 * 上报策略
 */
public enum ReportStrategy2 {
    NORMAL,
    ONLY_FAIL;

    public static ReportStrategy2 fromOrdinal(int value) {
        for (ReportStrategy2 strategy : ReportStrategy2.values()) {
            if (strategy.ordinal() == value) {
                return strategy;
            }
        }
        return NORMAL;
    }
}
