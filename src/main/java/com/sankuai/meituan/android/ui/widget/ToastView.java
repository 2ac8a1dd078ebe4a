package com.sankuai.meituan.android.ui.widget;

import android.view.View;

/**
 * A message shown on the screen that holds the given view. duration: -1 short, 0 long, else
 * milliseconds.
 */
public class ToastView extends MessageBar {

    public ToastView(View view, String text, int duration) {
        super(view, text, duration);
    }
}
