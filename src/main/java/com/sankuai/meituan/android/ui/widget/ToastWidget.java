package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;

/**
 * A message over an activity, placed by gravity. duration: -1 short, 0 long, else milliseconds.
 */
public class ToastWidget extends CustomToast {

    public ToastWidget(Activity activity, String text, int duration) {
        super(activity, text, duration);
    }
}
