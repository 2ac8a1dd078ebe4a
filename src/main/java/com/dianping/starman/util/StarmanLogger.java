/*
 * Logs to Android's debug log under the tag starman, only while StarmanConfig.isDebug() is true.
 */
package com.dianping.starman.util;

import android.util.Log;

import com.dianping.starman.StarmanConfig;

public class StarmanLogger {
    public static void log(String msg) {
        if (StarmanConfig.isDebug()) {
            Log.d("starman", msg);
        }
    }

    public static void logStatus(String msg) {
        log(msg);
    }
}
