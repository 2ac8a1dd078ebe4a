/*
 * Converts dp to pixels, rounded to nearest: 3dp at density 1.5 is 4.5 + 0.5, which gives 5.
 */
package com.sankuai.android.favorite.rx.util;

import android.content.Context;

public class DimenUtils {

    private DimenUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
