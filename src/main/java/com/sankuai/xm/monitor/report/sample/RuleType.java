package com.sankuai.xm.monitor.report.sample;

/**
 * Kinds of sampling rule.
 */
public enum RuleType {
    TIME, ONCE
}
