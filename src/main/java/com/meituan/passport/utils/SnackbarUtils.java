/*
 * Builds short-duration Android toasts from a view's context, an activity, a string resource or
 * literal text; each overload returns the toast unshown, so the caller must call show().
 */
package com.meituan.passport.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/**
 * A short message shown at the bottom of a passport screen.
 */
public class SnackbarUtils {
    public static Toast make(View view, int resId) {
        return Toast.makeText(view.getContext(), resId, Toast.LENGTH_SHORT);
    }

    public static Toast make(View view, String text) {
        return Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT);
    }

    public static Toast make(Activity activity, int resId) {
        return Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
    }
}
