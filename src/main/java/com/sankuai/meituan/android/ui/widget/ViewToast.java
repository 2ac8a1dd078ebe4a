/*
 * Shows the MessageBar, then recolours it by finding the last child of the root's content frame
 * and setting its text colour if it is a TextView.
 */
package com.sankuai.meituan.android.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A {@link MessageBar} whose text takes the given colour.
 */
public class ViewToast extends MessageBar {
    private final View view;
    /**
     * Opaque white by default, the same colour ToastBar already uses.
     */
    private int color = 0xFFFFFFFF;

    public ViewToast(View view, String text, int duration) {
        super(view, text, duration);
        this.view = view;
    }

    public ViewToast setColor(int color) {
        this.color = color;
        return this;
    }

    @Override
    public void show() {
        super.show();
        ViewGroup content = (ViewGroup) view.getRootView().findViewById(android.R.id.content);
        // super.show appends the bar synchronously, so right after it the bar is the content
        // frame's last child.
        View bar = content == null ? null : content.getChildAt(content.getChildCount() - 1);
        if (bar instanceof TextView) {
            ((TextView) bar).setTextColor(color);
        }
    }
}
