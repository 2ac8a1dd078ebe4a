/*
 * Reads colors, strings, drawables and dimensions through the application context held by
 * ContextHolder, so callers need no Context of their own; each method is a one-line static call
 * into the Android resource API.
 */
package com.meituan.android.yoda.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.meituan.android.singleton.ContextHolder;

/**
 * Resources of the verification SDK, read from the application.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(ContextHolder.getContext(), resId);
    }

    public static String getString(int resId) {
        return ContextHolder.getContext().getString(resId);
    }

    /**
     * Null when the resource can't be loaded.
     */
    public static Drawable getDrawable(int resId) {
        // A missing id yields null instead of Resources.NotFoundException, so callers must check
        // the result.
        try {
            return ContextCompat.getDrawable(ContextHolder.getContext(), resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static float dp2px(float dp) {
        // Uses the system display metrics; with a density of 3, dp2px(10) gives 30.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
