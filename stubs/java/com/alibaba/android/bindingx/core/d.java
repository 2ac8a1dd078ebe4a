// Stand-in for BindingX's log (bindingx-core is not served).
package com.alibaba.android.bindingx.core;

import android.util.Log;

public class d {
    private static final String TAG = "BindingX";

    public static void a(String message) {
        Log.d(TAG, message);
    }

    public static void a(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public static void c(String message) {
        Log.i(TAG, message);
    }
}
