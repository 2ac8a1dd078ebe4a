/*
 * Drawing helpers: rounded-corner tests over a per-corner flag array, and converting any Drawable
 * to a Bitmap. hasRoundedCorners needs both a positive radius and at least one flagged corner, so
 * a zero radius with every flag set counts as not rounded.
 */
package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtils {

    public static float getShortSide(RectF rect) {
        return Math.min(rect.width(), rect.height());
    }

    public static boolean hasAnyCornerRounded(boolean[] cornerRounded) {
        for (boolean rounded : cornerRounded) {
            if (rounded) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasRoundedCorners(float radius, boolean[] cornerRounded) {
        return radius > 0 && hasAnyCornerRounded(cornerRounded);
    }

    /**
     * The bitmap of a BitmapDrawable; any other drawable is drawn into a new bitmap of its
     * intrinsic size (or its bounds, or 1x1).
     */
    public static Bitmap toBitmap(Drawable drawable) {
        // Hands back the bitmap the drawable already holds rather than drawing a new one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Size falls back from intrinsic size to current bounds, and then to 1 px through
        // Math.max, so a drawable with neither still yields a 1x1 bitmap instead of a zero-size
        // error.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the bitmap size only while drawing and then restored, so the
        // drawable's on-screen layout is unchanged.
        android.graphics.Rect old = new android.graphics.Rect(drawable.getBounds());
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }
}
