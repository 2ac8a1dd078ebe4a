package com.sankuai.meituan.android.knb.util;

import android.util.Log;

import java.util.Map;

/**
 * Reports of the container (offline hits and update steps), written to the log under knb_report.
 */
public final class Reporter {

    private Reporter() {
    }

    public static void report(String name, Map<String, Object> values) {
        Log.i("knb_report", name + " " + values);
    }
}
