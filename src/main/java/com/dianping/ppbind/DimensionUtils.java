/*
 * Converts sizes between dp and pixels using the display density.
 */
package com.dianping.ppbind;

import android.content.Context;

public class DimensionUtils {
    public static int dpToPx(Context context, double dp) {
        // Adds 0.5 before truncating, so positive results round half up: 3 dp at density 1.5 is
        // 4.5, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static int pxToDp(Context context, double px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5);
    }
}
