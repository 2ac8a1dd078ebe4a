/*
 * When the enabled flag is set, each message goes to logcat, to SensorLog's queued file writer and
 * to an optional listener; otherwise messages are discarded.
 */
package com.meituan.android.common.locate.megrez.library.utils;

import android.util.Log;

public class MegrezLog {
    private static boolean enabled = false;
    private static LogListener listener = null;

    public static void log(String message) {
        if (enabled) {
            Log.d("MegrezLogUtils ", message);
            SensorLog.log(message);
            // The listener is read once into a local, so the null check and the call use the same
            // listener.
            LogListener logListener = listener;
            if (logListener != null) {
                logListener.onLog(message);
            }
        }
    }

    public static void log(Throwable throwable) {
        // getStackTraceString turns the throwable into one multi-line message.
        log(Log.getStackTraceString(throwable));
    }

    public interface LogListener {
        void onLog(String message);
    }
}
