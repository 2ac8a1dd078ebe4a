package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;

/**
 * A short tip at the bottom of an activity. duration: -1 short, 0 long, else milliseconds.
 */
public class ToastTip extends ToastBar {

    public ToastTip(Activity activity, String text, int duration) {
        super(activity, text, duration);
    }
}
