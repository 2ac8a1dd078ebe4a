package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;

/** A message bar at the bottom of an activity, shown like a ToastBar. duration: -1 short, 0 long, else ms. */
public class Snackbar extends ToastBar {

    public Snackbar(Activity activity, String text, int duration) {
        super(activity, text, duration);
    }
}
