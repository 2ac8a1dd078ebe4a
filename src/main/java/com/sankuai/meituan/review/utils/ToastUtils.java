/*
 * Shows a message as a ViewToast on the activity's content view, passing -1 as the duration for
 * long messages and 0 for short ones.
 */
package com.sankuai.meituan.review.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.sankuai.meituan.android.ui.widget.ViewToast;

public class ToastUtils {

    /**
     * 显示toast
     */
    public static void showToast(@NonNull Activity activity, String msg, boolean isLong) {
        View v = activity.findViewById(android.R.id.content);
        showToastOnView(v, msg, isLong);
    }

    private static void showToastOnView(@NonNull View v, String msg, boolean isLong) {
        // findViewById can return null when no content view exists, so no toast is shown then.
        if (v != null) {
            new ViewToast(v, msg, (isLong ? -1 : 0)).setColor(-1).show();
        }
    }
}
