package com.meituan.android.common.holmes;

import android.content.Context;

/** The context the Holmes commands work in. */
public class HolmesContext {
    public static Context getContext() {
        return Holmes.getContext();
    }
}
