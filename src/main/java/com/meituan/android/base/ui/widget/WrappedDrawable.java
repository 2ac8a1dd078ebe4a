/*
 * Passes drawing and changes of bounds, state, level, alpha and colour filter to one inner
 * drawable fixed at construction. It registers as that drawable's callback, so the inner
 * drawable's redraw and scheduling requests are relayed through this drawable's own callback. A
 * null inner drawable is allowed: nothing is drawn, opacity is TRANSPARENT, and intrinsic width
 * and height are -1, which means none.
 */
package com.meituan.android.base.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable in its place: bounds, state, level, alpha and filter go to the wrapped
 * one, and its invalidations come back through this one.
 */
public class WrappedDrawable extends Drawable implements Drawable.Callback {

    private final Drawable drawable;

    public WrappedDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) {
            // Makes this wrapper the inner drawable's callback, in place of any callback it had
            // before.
            drawable.setCallback(this);
        }
    }

    public Drawable getWrappedDrawable() {
        return drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public boolean isStateful() {
        return drawable != null && drawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returns the inner drawable's answer, so a redraw follows only when the inner appearance
        // changed.
        return drawable != null && drawable.setState(state);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return drawable != null && drawable.setLevel(level);
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return drawable != null ? drawable.getOpacity() : android.graphics.PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : -1;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Any redraw request from the inner drawable becomes a request for this drawable, so
        // whatever holds this wrapper redraws it.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
