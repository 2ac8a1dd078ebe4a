/*
 * Turns dp into pixels by display density, rounded: 2 dp at density 2.75 gives 6.
 */
package com.dianping.agentsdk.framework;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
