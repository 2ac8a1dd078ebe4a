package com.meituan.android.common.babel;

import android.content.Context;

/** The application context Babel was set up with. */
public class AppContextHolder {
    public static volatile Context context;
}
