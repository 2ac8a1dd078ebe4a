package com.sankuai.xm.monitor.cat;

import com.sankuai.xm.extendwrapper.DataReporterWrapper;

/**
 * Sends request outcomes (url, result code, time) to the host's Cat reporter.
 */
public class CatReporter {
    private static final CatReporter INSTANCE = new CatReporter();

    public static CatReporter getInstance() {
        return INSTANCE;
    }

    public void report(CatEvent event) {
        DataReporterWrapper.getInstance().reportCat(event);
    }
}
