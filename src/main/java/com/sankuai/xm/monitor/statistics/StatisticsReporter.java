package com.sankuai.xm.monitor.statistics;

/**
 * Error reports of the UI kit, sent the way ErrorReporter sends those of the SDK.
 */
public class StatisticsReporter {
    public static void reportException(String tag, String function, Throwable t) {
        ErrorReporter.reportThrowable(tag, function, t);
    }

    public static void reportDailyThrowable(String tag, String function, Throwable t) {
        ErrorReporter.reportDailyThrowable(tag, function, t);
    }
}
