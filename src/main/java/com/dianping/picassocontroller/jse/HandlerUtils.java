package com.dianping.picassocontroller.jse;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {
    /** Runs at once when already on the handler's thread, else posts. */
    public static void post(Handler handler, Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
