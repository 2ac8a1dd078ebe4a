package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * A {@link ToastBar} shown on the screen that holds the given view. duration: -1 short, 0 long,
 * else milliseconds.
 */
public class MessageBar extends ToastBar {

    public MessageBar(Activity activity, String text, int duration) {
        super(activity, text, duration);
    }

    public MessageBar(View view, String text, int duration) {
        super(activityOf(view.getContext()), text, duration);
    }

    static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
