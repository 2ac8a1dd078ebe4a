package com.sankuai.xm.log;

/**
 * Last-resort log of the extend wrappers, used when no host logger is plugged in.
 */
public class LogUtil {
    private static final String TAG = "xm_extend";

    public static void log(String msg) {
        LogManager.getInstance().info(TAG, msg);
    }

    public static void logException(Throwable t, String msg) {
        LogManager.getInstance().error(TAG, msg + "\n" + LogManager.stackOf(t));
    }
}
