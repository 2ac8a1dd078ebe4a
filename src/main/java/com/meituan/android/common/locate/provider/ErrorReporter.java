package com.meituan.android.common.locate.provider;

import com.meituan.android.common.locate.log.LogFlusher;

/**
 * Records locate errors in the location log.
 */
public class ErrorReporter {

    public static void report(String message) {
        LogFlusher.log("ErrorReporter", message);
    }
}
