package com.dianping.picasso;

import android.content.Context;

public class PicassoTextUtils {
    /** px to dp without rounding. */
    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
