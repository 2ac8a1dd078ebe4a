/*
 * Rule holding the count limit that CountLimitStrategy compares against, built only through of().
 */
package com.sankuai.xm.monitor.report.sample;

public class CountRule implements ReportRule {

    private int limit = 10;

    private CountRule() {

    }

    @Override
    public RuleType getType() {
        return RuleType.TIME;
    }

    public int getLimit() {
        return limit;
    }

    public static CountRule of(int limit) {
        CountRule rule = new CountRule();
        // A negative limit keeps the default 10, so of(-5) gives 10 while of(0) gives 0.
        rule.limit = limit < 0 ? rule.limit : limit;
        return rule;
    }
}
