package com.meituan.android.common.analyse;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;

import java.util.HashMap;
import java.util.Map;

/** The old analytics front: its events go into the statistics pipeline, channel "analyse". */
public class MtAnalyzer {
    private static final MtAnalyzer INSTANCE = new MtAnalyzer();

    public static MtAnalyzer getInstance() {
        return INSTANCE;
    }

    /** A launch of the app with its trace values (push token, notification state, ...). */
    public void launchReport(Map<String, Object> params) {
        Statistics.getChannel("analyse").writeSystemCheck(Statistics.getCurrentPage(), "launch", params, null);
    }

    /** An event by name, with its value. */
    public void logEvent(String name, String value) {
        EventInfo info = new EventInfo();
        info.nm = EventName.MGE;
        info.val_act = name;
        if (value != null) {
            info.val_lab = new HashMap<>();
            info.val_lab.put("val", value);
        }
        Statistics.getChannel("analyse").writeEvent(Statistics.getCurrentPage(), info);
    }
}
