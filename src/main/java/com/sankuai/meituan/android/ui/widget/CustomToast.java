/*
 * Adds a white-on-grey TextView to the content frame of an activity or dialog, places it by the
 * chosen gravity and margins, and removes it after a delay. The setters return this for chaining
 * and must run before show, which reads gravity and margins once when it builds the layout params.
 * Each call to show adds a new view, so repeated calls stack messages rather than replacing one.
 */
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message shown over an activity or a dialog, placed by gravity and margins. duration: -1 short,
 * 0 long, else milliseconds.
 */
public class CustomToast {

    private final ViewGroup root;
    private final String text;
    private final int duration;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    /**
     * Pixel margins in the order left, top, right, bottom, all zero by default; use dip2px to pass
     * dp values.
     */
    private final int[] margins = new int[4];

    public CustomToast(Activity activity, String text, int duration) {
        this((ViewGroup) activity.findViewById(android.R.id.content), text, duration);
    }

    public CustomToast(Dialog dialog, String text, int duration) {
        this((ViewGroup) dialog.findViewById(android.R.id.content), text, duration);
    }

    /**
     * root is null when the window has no content view yet, and show then does nothing.
     */
    private CustomToast(ViewGroup root, String text, int duration) {
        this.root = root;
        this.text = text;
        this.duration = duration;
    }

    public static int dip2px(Context context, float dip) {
        // Rounds to the nearest pixel: 12 dip at density 1.5 is 18.0 + 0.5, giving 18; at density
        // 2.75 it is 33.0 + 0.5, giving 33.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public CustomToast setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public CustomToast setMargins(int left, int top, int right, int bottom) {
        margins[0] = left;
        margins[1] = top;
        margins[2] = right;
        margins[3] = bottom;
        return this;
    }

    public void show() {
        if (root == null) {
            return;
        }
        final TextView view = new TextView(root.getContext());
        // The 12dp padding is rounded by dip2px here, unlike ToastBar, which truncates.
        int padding = dip2px(root.getContext(), 12);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC333333);
        view.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        root.addView(view, params);
        // Delay: a positive duration is used as milliseconds, 0 gives 3500 ms and any negative
        // value gives 2000 ms.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                root.removeView(view);
            }
        }, duration > 0 ? duration : duration == 0 ? 3500 : 2000);
    }
}
