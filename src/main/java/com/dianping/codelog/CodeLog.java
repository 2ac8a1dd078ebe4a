package com.dianping.codelog;

import android.util.Log;

public class CodeLog {
    /**
     * The newest error line, for a debug screen or a report.
     */
    public static volatile String lastError;

    public static void log(Class<?> clz, String msg) {
        Log.i(clz.getSimpleName(), msg);
    }
}
