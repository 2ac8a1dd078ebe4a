package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Shows a Snackbar over the activity that holds the given view. The third constructor argument is
 * the bar's shadow style (-1 none, 0 default); the bar here draws no shadow in either style.
 * Duration: -1 short, 0 long, else milliseconds.
 */
public class SnackbarBuilder {
    private final View view;
    private final String text;
    private int duration;

    public SnackbarBuilder(View view, String text, int shadowStyle) {
        this.view = view;
        this.text = text;
    }

    public SnackbarBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public void show() {
        Context context = view.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            new Snackbar((Activity) context, text, duration).show();
        }
    }
}
