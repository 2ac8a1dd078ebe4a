package com.meituan.android.common.analyse.mtanalyse.interfaces;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;

/** Whether an event makes the queued events go out at once. */
public interface ReportStrategy {
    boolean needReport(Event event);
}
