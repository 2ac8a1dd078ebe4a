/*
 * Returns a throwable's stack trace as text, via StackTraces.getStackTraceString.
 */
package com.dianping.starman.util;

import com.dianping.util.exception.StackTraces;

public class ExceptionUtils {
    public static String getStackTrace(Throwable t) {
        return StackTraces.getStackTraceString(t);
    }
}
