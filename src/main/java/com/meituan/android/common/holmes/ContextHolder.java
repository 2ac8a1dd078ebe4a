package com.meituan.android.common.holmes;

import android.content.Context;

/** The context the Holmes scanners read from. */
public class ContextHolder {
    public static Context getContext() {
        return Holmes.getContext();
    }
}
