/*
 * Wraps one drawable and fits it into this drawable's bounds according to the options' ImageView
 * scale type. Layout is computed in updateBounds, which runs from onBoundsChange and before every
 * draw. It is cached against the last bounds and intrinsic size, so it recomputes only when one of
 * them changes. A drawable without an intrinsic size is stretched to the bounds. Otherwise draw
 * clips to the bounds and applies localMatrix. The wrapper is the wrapped drawable's callback, so
 * that drawable's invalidations and animation frames reach the host.
 */
package com.dianping.imagemanager.image.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Holds another drawable and lays it out in its own bounds by the scale type of its options: a
 * drawable with an intrinsic size keeps that size as its bounds and localMatrix maps it into ours.
 */
public class WrapperDrawable extends Drawable implements Drawable.Callback {
    private Drawable wrapped;
    protected DrawableOptions.WrapperOptions options;
    protected Matrix localMatrix;
    /**
     * The layout cache compares against these; -1 sizes mark a layout that must be recomputed.
     */
    private final Rect lastBounds = new Rect();
    private int lastWidth = -1;
    private int lastHeight = -1;

    public WrapperDrawable(Drawable wrapped, DrawableOptions.WrapperOptions options) {
        // Null options fall back to WrapperOptions' default scale type, CENTER_CROP.
        this.options = options != null ? options : new DrawableOptions.WrapperOptions(null);
        setWrappedDrawable(wrapped);
    }

    public Drawable getWrappedDrawable() {
        return wrapped;
    }

    @Override
    public Drawable getCurrent() {
        return wrapped;
    }

    /**
     * Returns the drawable that was held before.
     */
    public Drawable setWrappedDrawable(Drawable newDrawable) {
        Drawable old = wrapped;
        if (old != null) {
            // Detaches the old drawable so its later invalidations no longer redraw this wrapper.
            old.setCallback(null);
        }
        wrapped = newDrawable;
        if (newDrawable != null) {
            newDrawable.setCallback(this);
        }
        // Forces the next updateBounds to recompute for a new drawable with an intrinsic size,
        // even when the bounds haven't changed.
        lastWidth = lastHeight = -1;
        // The host redraws, and draw then runs updateBounds for the new drawable.
        invalidateSelf();
        return old;
    }

    /**
     * Recomputes the layout when the bounds or the drawable's size changed.
     */
    protected void updateBounds() {
        if (wrapped == null) {
            return;
        }
        Rect bounds = getBounds();
        int iw = wrapped.getIntrinsicWidth();
        int ih = wrapped.getIntrinsicHeight();
        // Nothing changed, so the previous matrix and bounds still hold; this keeps the per-frame
        // call from draw cheap.
        if (bounds.equals(lastBounds) && iw == lastWidth && ih == lastHeight) {
            return;
        }
        lastBounds.set(bounds);
        lastWidth = iw;
        lastHeight = ih;
        // With no intrinsic size, as with a plain color drawable that reports -1, the drawable is
        // stretched to the bounds and drawn with no matrix.
        if (iw <= 0 || ih <= 0) {
            wrapped.setBounds(bounds);
            localMatrix = null;
            return;
        }
        // The wrapped drawable keeps its natural size at the origin, and localMatrix maps it into
        // our bounds.
        wrapped.setBounds(0, 0, iw, ih);
        localMatrix = new Matrix();
        float bw = bounds.width();
        float bh = bounds.height();
        ImageView.ScaleType st = options.scaleType;
        if (st == ImageView.ScaleType.CENTER_CROP) {
            // An image 200x100 in 100x100 bounds gets scale max(0.5, 1) = 1 and x offset (100 -
            // 200) / 2 = -50, so the middle 100 pixels show and the clip in draw hides the rest.
            float scale = Math.max(bw / iw, bh / ih);
            localMatrix.setScale(scale, scale);
            localMatrix.postTranslate(bounds.left + (bw - iw * scale) / 2f, bounds.top + (bh - ih * scale) / 2f);
        } else if (st == ImageView.ScaleType.CENTER) {
            // Drawn unscaled and centered, with offsets rounded to whole pixels; a larger image is
            // cropped by the clip.
            localMatrix.setTranslate(bounds.left + Math.round((bw - iw) / 2f), bounds.top + Math.round((bh - ih) / 2f));
        } else if (st == ImageView.ScaleType.CENTER_INSIDE) {
            // Like fitting to center, but never enlarges. 50x50 in 100x100 stays at scale 1 with
            // offset 25. 400x200 scales by 0.25 to 100x50, with y offset 25.
            float scale = Math.min(1f, Math.min(bw / iw, bh / ih));
            localMatrix.setScale(scale, scale);
            localMatrix.postTranslate(bounds.left + (bw - iw * scale) / 2f, bounds.top + (bh - ih * scale) / 2f);
        } else if (st == ImageView.ScaleType.FIT_XY || st == ImageView.ScaleType.MATRIX) {
            // Stretches each axis on its own; MATRIX gets the same stretch because no custom
            // matrix is kept.
            localMatrix.setScale(bw / iw, bh / ih);
            localMatrix.postTranslate(bounds.left, bounds.top);
        } else {
            // The remaining scale types, FIT_START, FIT_END and FIT_CENTER, map to the matching
            // ScaleToFit, which keeps the aspect ratio.
            Matrix.ScaleToFit fit = st == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                    : st == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
            localMatrix.setRectToRect(new RectF(0, 0, iw, ih), new RectF(bounds), fit);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (wrapped == null) {
            return;
        }
        // Refreshed here as well because an animated or swapped drawable can change its intrinsic
        // size without any bounds change.
        updateBounds();
        if (localMatrix != null) {
            int save = canvas.save();
            // The clip keeps CENTER_CROP and CENTER overflow inside our bounds, and restoreToCount
            // undoes both the clip and the matrix for the caller's canvas.
            canvas.clipRect(getBounds());
            canvas.concat(localMatrix);
            wrapped.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            wrapped.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        updateBounds();
    }

    @Override
    public void setAlpha(int alpha) {
        if (wrapped != null) {
            wrapped.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (wrapped != null) {
            wrapped.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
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
