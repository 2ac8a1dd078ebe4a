package com.dianping.imagemanager.utils;

/**
 * The image log: lines go to the log under "imagemanager" (or the tag given) with the writer's
 * class name in front.
 */
public class ImageLogger {
    public static void log(Class<?> cls, String msg) {
        logWithTag(cls, "imagemanager", msg);
    }

    public static void logWithTag(Class<?> cls, String tag, String msg) {
        ImageManagerLog.info(tag, cls.getSimpleName() + ": " + msg);
    }
}
