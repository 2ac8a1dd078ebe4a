package com.dianping.shield.component.utils;

import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Tints an image view's picture with one color.
 */
public class ImageTintUtils {
    public static void tint(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
