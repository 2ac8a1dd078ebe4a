/*
 * Creates one HandlerThread on first use, and every caller shares its looper for background work.
 */
package com.dianping.util;

import android.os.HandlerThread;
import android.os.Looper;

public class LooperUtils {
    private static HandlerThread backgroundThread;

    /**
     * One shared background thread, started on first use.
     */
    public static synchronized Looper backgroundLooper() {
        // The method is synchronized, so callers that arrive at the same time on first use still
        // create only one thread.
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("background");
            backgroundThread.start();
        }
        // getLooper waits until the started thread has prepared its looper, so the call does not
        // return before the thread is ready.
        return backgroundThread.getLooper();
    }
}
