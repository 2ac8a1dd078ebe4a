package com.meituan.passport.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handlers whose messages go to a callback.
 */
public class CallbackHandlers {
    public static Handler create(Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback);
    }
}
