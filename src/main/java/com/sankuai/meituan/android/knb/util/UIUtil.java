/*
 * Shows a short system toast with the given text in the given context; there is no state.
 */
package com.sankuai.meituan.android.knb.util;

import android.content.Context;
import android.widget.Toast;

public final class UIUtil {

    private UIUtil() {
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
