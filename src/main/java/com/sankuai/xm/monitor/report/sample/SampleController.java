package com.sankuai.xm.monitor.report.sample;

import android.content.Context;

/**
 * Holds the context the sampling strategies keep their counters under.
 */
public class SampleController {
    private static volatile Context context;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
