package com.meituan.passport.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Toast;

import com.sankuai.meituan.android.ui.widget.ViewToast;

/**
 * Short messages of the passport screens.
 */
public class ToastUtils {
    public static Toast makeText(Context context, @StringRes int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * A message over the screen of the view; null when there is no view.
     */
    public static ViewToast makeToast(View view, String text) {
        return view == null ? null : new ViewToast(view, text, 0);
    }
}
