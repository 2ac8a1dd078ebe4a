package com.dianping.imagemanager.utils;

/**
 * Logs under the simple name of the class that writes.
 */
public class ClassLogger {
    public static void info(Class<?> cls, String msg) {
        ImageManagerLog.info(cls.getSimpleName(), msg);
    }

    public static void error(Class<?> cls, String msg) {
        ImageManagerLog.error(cls.getSimpleName(), msg);
    }
}
