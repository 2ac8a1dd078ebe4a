package com.sankuai.xm.monitor.report.sample;

/**
 * Report a key again only after interval milliseconds since its last successful report.
 */
public class IntervalRule implements ReportRule {
    private final long interval;

    public IntervalRule(long interval) {
        this.interval = interval;
    }

    @Override
    public RuleType getType() {
        return RuleType.TIME;
    }

    public long getInterval() {
        return interval;
    }
}
