package com.dianping.picassocontroller.debug;

import android.util.Log;

/**
 * Reports a debug-session error to the developer (the log, under the debug server's session).
 */
public class DebugReporter {
    private static final DebugReporter instance = new DebugReporter();

    public static DebugReporter getInstance() {
        return instance;
    }

    /** level: 0 error, 1 warning, 2 info. */
    public void report(String message, int level) {
        String text = "[" + DebugConfig.debugSessionId + "] " + message;
        if (level == 0) {
            Log.e("PicassoDebug", text);
        } else {
            Log.i("PicassoDebug", text);
        }
    }
}
