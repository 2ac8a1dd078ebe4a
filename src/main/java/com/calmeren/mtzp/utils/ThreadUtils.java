/*
 * Lazily creates and hands out two shared Handlers by index: 0 posts to the main looper and 1
 * posts to a dedicated background thread. Handlers are built under a lock on first request and
 * reused afterwards, so every caller of an index shares one queue.
 */
package com.calmeren.mtzp.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadUtils {

    private final static Handler handlers[] = new Handler[2];
    private final static String names[] = new String[] {"thread_ui", "thread_work"};
    private final static Object lockHandler = new Object();

    /**
     * Any type other than 0 or 1 throws IndexOutOfBoundsException. The check inside the lock stops
     * two concurrent first callers from starting two worker threads.
     */
    public static Handler getHandler(int type) {
        if (type < 0 || type >= 2) throw new IndexOutOfBoundsException();

        if (handlers[type] == null) {
            synchronized (lockHandler) {
                if (handlers[type] != null) return handlers[type];
                Handler handler;
                if (type == 0) {
                    // ui thread
                    handler = new Handler(Looper.getMainLooper());
                } else {
                    // work thread
                    HandlerThread htWork = new HandlerThread(names[type], 1);
                    // The thread is started first, so getLooper has a running looper to return.
                    htWork.start();
                    handler = new Handler(htWork.getLooper());
                }

                handlers[type] = handler;
            }
        }

        return handlers[type];
    }

    /**
     * Tasks posted to type 1 run one at a time, in post order, on the single worker thread.
     */
    public static void post2(int type, Runnable r) {
        getHandler(type).post(r);
    }

    public static void postDelayed(int type, Runnable r, long ms) {
        getHandler(type).postDelayed(r, ms);
    }
}
