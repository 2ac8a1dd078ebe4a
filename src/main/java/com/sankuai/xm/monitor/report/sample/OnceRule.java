package com.sankuai.xm.monitor.report.sample;

/**
 * Report a key until it has been reported successfully once.
 */
public class OnceRule implements ReportRule {
    @Override
    public RuleType getType() {
        return RuleType.ONCE;
    }
}
