package com.meituan.android.common.locate.provider;

import android.content.Context;

/**
 * The application context of the locate SDK, set when the host sets it up.
 */
public class ContextProvider {
    private static volatile Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
