/*
 * Wraps a drawable and remembers any alpha set on it; while ignoring is on, which is the default,
 * the wrapped drawable is held at full opacity. Switching ignoring off applies the remembered
 * alpha, and getAlpha always reports that remembered value rather than what is drawn.
 */
package com.meituan.android.base.ui.widget;

import android.graphics.drawable.Drawable;

public class AlphaIgnoreWrapDrawable extends WrappedDrawable {

    /**
     * Last alpha requested, kept so it can be applied once ignoring is turned off.
     */
    private int alpha = 255;
    private boolean ignore = true;

    public AlphaIgnoreWrapDrawable(Drawable drawable) {
        super(drawable);

    }


    @Override
    public void setAlpha(int i) {
        this.alpha = i;
        Drawable mDrawable = getWrappedDrawable();
        if (mDrawable != null) {
            if (ignore) mDrawable.setAlpha(255);
            else mDrawable.setAlpha(i);
        }
    }

    @Override
    public int getAlpha() {
        return alpha;
    }
    public void setWhetherIgnoreAlpha(boolean ignore){
        this.ignore = ignore;
        Drawable mDrawable = getWrappedDrawable();
        if (mDrawable != null) {
            if (ignore) mDrawable.setAlpha(255);
            else mDrawable.setAlpha(alpha);
        }
    }
}
