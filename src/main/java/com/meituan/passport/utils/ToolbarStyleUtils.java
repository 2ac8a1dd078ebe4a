/*
 * Reads the toolbar's colours, sizes and close icon from passport resources into a plain holder
 * object; getStyle builds a fresh Style on every call, so a caller may change its fields without
 * affecting others.
 */
package com.meituan.passport.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.meituan.passport.R;

/**
 * The look of the toolbar of the passport dialogs.
 */
public class ToolbarStyleUtils {

    public static class Style {
        public Drawable background;
        public int height;
        public int titleColor;
        public float titleSize;
        public Drawable icon;
    }

    public static Style getStyle(Context context) {
        Style style = new Style();
        style.background = new ColorDrawable(ContextCompat.getColor(context, R.color.passport_toolbar_background));
        // Height is rounded to whole pixels by getDimensionPixelSize, while titleSize keeps the
        // fractional pixel value from getDimension.
        style.height = context.getResources().getDimensionPixelSize(R.dimen.passport_toolbar_height);
        style.titleColor = ContextCompat.getColor(context, R.color.passport_toolbar_title);
        style.titleSize = context.getResources().getDimension(R.dimen.passport_toolbar_title_size);
        style.icon = ContextCompat.getDrawable(context, R.drawable.passport_close);
        return style;
    }
}
