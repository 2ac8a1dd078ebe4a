/*
 * Converts dp values to device pixels using the screen density.
 */
package com.sankuai.android.share.util;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive input: 10.5 dp at
        // density 1.5 gives 15.75, which becomes 16.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
