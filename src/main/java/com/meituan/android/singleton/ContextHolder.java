/*
 * Stores one process-wide Context in a volatile field, so every thread sees the latest setContext.
 * The lazy holders read it when they first build.
 */
package com.meituan.android.singleton;

import android.content.Context;

public class ContextHolder {
    private static volatile Context context;

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
