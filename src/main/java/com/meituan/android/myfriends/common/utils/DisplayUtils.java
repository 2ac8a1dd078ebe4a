/*
 * Converts dp values to pixels, adds up a view's horizontal margins and reports the screen width
 * in pixels, keeping the width in a static field after the first measurement.
 */
package com.meituan.android.myfriends.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Helpers for screen width, dp to px conversion and view margins.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            return (int) dp;
        }

        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10dp at density 2.75
        // gives 27.5 + 0.5 = 28. With a null context the dp value is returned without scaling.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getHorizontalMargins(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        return layoutParams.leftMargin + layoutParams.rightMargin;
    }

    /**
     * Screen width in pixels
     */
    private static int cachedScreenWidth;

    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }

        // The first positive width measured is kept in the static field, and later calls return it
        // whatever context they pass.
        if (cachedScreenWidth > 0) {
            return cachedScreenWidth;
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        cachedScreenWidth = dm.widthPixels;

        return cachedScreenWidth;
    }
}
