/*
 * Sends debug and error messages to the Android log, all under one shared tag.
 */
package com.dianping.huaweipush;

import android.util.Log;

public class HuaweiPushLog {
    private static final String TAG = "HuaweiPush";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
