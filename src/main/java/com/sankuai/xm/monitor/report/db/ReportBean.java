package com.sankuai.xm.monitor.report.db;

/**
 * One monitor event: its name, the JSON text sent (value), priority (lower is sooner; under 11
 * goes out at once) and status (5 once written into a report).
 */
public class ReportBean {
    public String name;
    public String value;
    public int priority;
    public int status;
}
