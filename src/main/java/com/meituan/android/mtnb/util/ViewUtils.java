/*
 * Converts dp to rounded pixels: 10 dp at density 2.75 is 28.
 */
package com.meituan.android.mtnb.util;

import android.content.Context;

public class ViewUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
