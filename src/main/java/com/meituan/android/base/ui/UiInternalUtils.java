/*
 * Converts dp to pixels; for example, 10 dp at density 2.0 gives 20.
 */
package com.meituan.android.base.ui;

import android.content.Context;

public class UiInternalUtils {

    /** dp to whole pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
