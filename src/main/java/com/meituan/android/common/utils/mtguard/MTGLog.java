/*
 * Logs guard SDK errors as warnings under one fixed tag, and debug lines under that tag plus the
 * caller's suffix.
 */
package com.meituan.android.common.utils.mtguard;

import android.util.Log;

/** The guard SDK's log. */
public class MTGLog {
    public static class MTGuardLog {
        public static void error(Throwable e) {
            Log.w("MTGuard", e);
        }

        public static void debug(String tag, String message) {
            Log.d("MTGuard-" + tag, String.valueOf(message));
        }
    }
}
