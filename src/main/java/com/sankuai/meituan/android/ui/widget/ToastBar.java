/*
 * Adds a white-on-grey text bar near the bottom centre of an activity's content frame and removes
 * it after a delay. MessageBar, ToastTip and Snackbar only choose the activity. ViewToast
 * recolours the bar after show has added it.
 */
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A short message shown at the bottom of an activity. duration: -1 short, 0 long, else milliseconds. */
public class ToastBar {
    private final Activity activity;
    private final String text;
    private final int duration;

    public ToastBar(Activity activity, String text, int duration) {
        this.activity = activity;
        this.text = text;
        this.duration = duration;
    }

    public void show() {
        // activity must not be null; with no content view yet, nothing is shown.
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        // Truncated, not rounded: at density 2.75 the padding is 33 px and the bottom margin below
        // is 132 px.
        int padding = (int) (12 * density);
        final TextView bar = new TextView(activity);
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xCC333333);
        bar.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = padding * 4;
        content.addView(bar, params);
        // A positive duration is the delay in milliseconds, 0 gives 3500 ms and a negative value
        // gives 2000 ms.
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(bar);
            }
        }, duration > 0 ? duration : duration == 0 ? 3500 : 2000);
    }
}
