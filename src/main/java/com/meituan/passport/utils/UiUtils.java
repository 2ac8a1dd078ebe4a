package com.meituan.passport.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Values of the passport theme.
 */
public class UiUtils {
    /**
     * The theme's primary colour.
     */
    public static int getColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
