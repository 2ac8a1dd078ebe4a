package com.dianping.shield.env.logging;

import android.util.Log;

import com.dianping.shield.bridge.LogBridge;

/**
 * The logger of the shield environment: logcat until the host sets another.
 */
public class EnvLogHolder {

    private static LogBridge logger = new LogBridge() {
        @Override
        public void log(Class<?> clazz, String message, String tag) {
            Log.i(tag, (clazz != null ? clazz.getSimpleName() + ": " : "") + message);
        }
    };

    public static LogBridge getLogger() {
        return logger;
    }

}
