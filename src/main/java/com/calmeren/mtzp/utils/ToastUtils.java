/*
 * Shows msg as a ToastBar on the given activity.
 */
package com.calmeren.mtzp.utils;

import android.app.Activity;

import com.sankuai.meituan.android.ui.widget.ToastBar;

public class ToastUtils {
    public static void showToast(Activity activity, String msg) {
        new ToastBar(activity, msg, -1).show();
    }
}
