package com.meituan.passport.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Short messages of the passport screens.
 */
public class ToastUtils {
    public static Toast makeText(Context context, @StringRes int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }
}
