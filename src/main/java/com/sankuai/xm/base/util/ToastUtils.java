/*
 * Toast helpers that do nothing for a null context; the resource-id variants load the text from
 * the context first.
 */
package com.sankuai.xm.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getText(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showToast(Context context, int resId, int duration) {
        if (context != null) {
            showToast(context, context.getText(resId), duration);
        }
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        // Empty or null text shows nothing.
        if (context != null && !StringUtils.isEmpty(text)) {
            // The toast uses the application context, so it keeps no reference to the caller's
            // Activity.
            Toast.makeText(context.getApplicationContext(), text, duration).show();
        }
    }
}
