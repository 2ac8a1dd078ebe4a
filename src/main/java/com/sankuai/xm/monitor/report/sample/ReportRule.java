package com.sankuai.xm.monitor.report.sample;

/**
 * A sampling rule: when an event of a key may be reported again.
 */
public interface ReportRule {
    RuleType getType();
}
