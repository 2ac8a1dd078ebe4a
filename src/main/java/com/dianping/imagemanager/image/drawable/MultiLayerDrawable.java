/*
 * Stacks an array of drawables in array order, so later layers paint over earlier ones, all
 * sharing this drawable's bounds. It registers itself as each layer's callback and forwards
 * invalidation and scheduling to its own host, so an animating layer redraws the whole stack.
 * Alpha and color filter go to every non-null layer, and the intrinsic size is the largest among
 * the layers. The array is stored as passed, so getDrawable returns the live layer at that index.
 */
package com.dianping.imagemanager.image.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws its layers on top of each other, all in its own bounds; null layers are skipped.
 */
public class MultiLayerDrawable extends Drawable implements Drawable.Callback {
    private final Drawable[] layers;

    public MultiLayerDrawable(Drawable[] layers) {
        this.layers = layers;
        for (Drawable layer : layers) {
            if (layer != null) {
                layer.setCallback(this);
            }
        }
    }

    public Drawable getDrawable(int index) {
        return layers[index];
    }

    @Override
    public void draw(Canvas canvas) {
        for (Drawable layer : layers) {
            if (layer != null) {
                layer.draw(canvas);
            }
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        for (Drawable layer : layers) {
            if (layer != null) {
                layer.setBounds(bounds);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // Starts at -1, Drawable's value for "no intrinsic size", and stays -1 when every layer is
        // null or reports -1. Layers 100 and 60 wide give 100.
        int w = -1;
        for (Drawable layer : layers) {
            if (layer != null) {
                w = Math.max(w, layer.getIntrinsicWidth());
            }
        }
        return w;
    }

    @Override
    public int getIntrinsicHeight() {
        int h = -1;
        for (Drawable layer : layers) {
            if (layer != null) {
                h = Math.max(h, layer.getIntrinsicHeight());
            }
        }
        return h;
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable layer : layers) {
            if (layer != null) {
                layer.setAlpha(alpha);
            }
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable layer : layers) {
            if (layer != null) {
                layer.setColorFilter(colorFilter);
            }
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the layers are, so the framework never treats the stack
        // as covering what lies beneath.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The host only knows this drawable, so any layer's change redraws the whole stack.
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
