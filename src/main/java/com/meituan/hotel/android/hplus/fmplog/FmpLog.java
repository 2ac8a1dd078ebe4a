/*
 * Static logging entry points with empty bodies; isEnabled always returns false and the class
 * cannot be instantiated.
 */
package com.meituan.hotel.android.hplus.fmplog;

import android.content.Context;

public class FmpLog {

    private FmpLog() {
    }

    public static void init(Context context) {
    }

    public static void logEvent(String url, float x, long time) {
    }

    public static boolean isEnabled() {
        return false;
    }
}
