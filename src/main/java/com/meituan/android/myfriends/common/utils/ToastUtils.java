/*
 * Shows a message as a snackbar attached to an activity's content view or to a given root view,
 * and does nothing when that view is null.
 */
package com.meituan.android.myfriends.common.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

public class ToastUtils {

    public static void showToast(@NonNull Activity activity, String message, boolean isForbidShadow) {
        View rootView = activity.findViewById(android.R.id.content);
        showToast(rootView, message, isForbidShadow);
    }

    public static void showToast(@NonNull View rootView, String message, boolean isForbidShadow) {
        if (rootView != null) {
            // The shadow flag reaches the builder as -1 when true and 0 when false.
            new SnackbarBuilder(rootView, message, isForbidShadow ? -1 : 0)
                    .setDuration(-1)
                    .show();
        }
    }
}
