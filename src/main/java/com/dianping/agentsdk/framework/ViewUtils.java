/*
 * Converts dip to pixels by screen density, rounded: 1 dip at density 2.625 gives 3.
 */
package com.dianping.agentsdk.framework;

import android.content.Context;

public class ViewUtils {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
