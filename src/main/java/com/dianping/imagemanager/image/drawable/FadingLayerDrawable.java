package com.dianping.imagemanager.image.drawable;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Arrays;

/**
 * A Drawable that manages a cross-fade between an arbitrary number of layered drawables.
 */
public class FadingLayerDrawable extends MultiLayerDrawable {
    static Interpolator decelerateInterpolator = new DecelerateInterpolator();
    static Interpolator accelerateInterpolator = new AccelerateInterpolator();

    /**
     * Fade states
     */
    final static int FADE_START = 0;
    final static int FADE_IN_PROGRESS = 1;
    final static int FADE_COMPLETED = 2;
    private final Drawable[] layers;
    int state;

    int suspendCount;

    int duration;
    long startTime;
    /**
     * Current status of each layer (grayscale 0 to 255)
     */
    int[] currentAlpha;
    /**
     * Alpha values of each layer at the start of the current fade.
     */
    int[] startAlpha;
    /**
     * Drawable alpha value
     */
    int alpha;
    /**
     * Whether to render particular layers or not
     */
    boolean[] layerVisible;

    /**
     * The array needs at least one element. reset makes layer 0 fully opaque and every other layer
     * transparent, with no fade pending.
     */
    public FadingLayerDrawable(Drawable[] layers) {
        super(layers);
        this.layers = layers;

        startAlpha = new int[this.layers.length];
        currentAlpha = new int[this.layers.length];
        alpha = 255;

        layerVisible = new boolean[this.layers.length];
        suspendCount = 0;

        reset();
    }

    /**
     * Returns the intrinsic width of the visible layers
     */
    @Override
    public int getIntrinsicWidth() {
        // Stays -1 when no visible layer is non-null, or when all of them report non-positive
        // sizes.
        int intrinsicWidth = -1;

        for (int i = 0; i < layers.length; i++) {
            if (isLayerVisible(i)) {
                Drawable drawable = layers[i];
                if (drawable != null) {
                    intrinsicWidth = Math.max(intrinsicWidth, drawable.getIntrinsicWidth());
                }
            }
        }

        return intrinsicWidth > 0 ? intrinsicWidth : -1;

    }

    /**
     * Returns the intrinsic height of the visible layers
     */
    @Override
    public int getIntrinsicHeight() {
        int intrinsicHeight = -1;

        for (int i = 0; i < layers.length; i++) {
            if (isLayerVisible(i)) {
                Drawable drawable = layers[i];
                if (drawable != null) {
                    intrinsicHeight = Math.max(intrinsicHeight, drawable.getIntrinsicHeight());
                }
            }
        }

        return intrinsicHeight > 0 ? intrinsicHeight : -1;

    }

    @Override
    public void invalidateSelf() {
        // Invalidation is dropped while the drawable is paused and while drawLayer sets a layer's
        // alpha.
        if (suspendCount == 0) {
            super.invalidateSelf();
        }
    }

    /**
     * Calls nest, so each pause needs a matching resume before invalidation is passed on again.
     */
    public void pause() {
        suspendCount++;
    }

    public void resume() {
        suspendCount--;
        invalidateSelf();
    }

    /**
     * Sets the duration of the fade transition in ms --- 0 disables fading
     */
    public void setDuration(int durationMs) {
        this.duration = durationMs;
        // Going back to FADE_START makes the next draw re-capture the start time and start alphas,
        // so the new duration runs from the current alphas.
        if (this.state == FADE_IN_PROGRESS) {
            this.state = FADE_START;
        }
    }

    /**
     * Resets this drawable to its initial state, with only the first layer visible
     */
    private void reset() {
        this.state = FADE_COMPLETED;

        Arrays.fill(startAlpha, 0);
        startAlpha[0] = 255;

        Arrays.fill(currentAlpha, 0);
        currentAlpha[0] = 255;

        Arrays.fill(layerVisible, false);
        this.layerVisible[0] = true;
    }

    /**
     * Makes the given layer visible and starts fading-in the drawables
     */
    public void showLayer(int index) {
        // Other layers keep their visibility. The fade starts from each layer's current alpha on
        // the next draw.
        this.state = FADE_START;
        this.layerVisible[index] = true;
        invalidateSelf();
    }

    /**
     * Hides all layers
     */
    public void hideAllLayers() {
        state = FADE_START;
        Arrays.fill(layerVisible, false);
        invalidateSelf();
    }

    /**
     * Resets this drawable to post-animation state
     */
    public void snapToTarget() {
        state = FADE_COMPLETED;
        for (int i = 0; i < layers.length; i++) {
            currentAlpha[i] = layerVisible[i] ? 255 : 0;
        }
        invalidateSelf();
    }

    /**
     * Updates the alpha values of all layers
     *
     * @return true if every layer has reached its target alpha
     */
    private boolean updateAlphas(float ratio) {
        boolean done = true;

        if (ratio > 1) {
            ratio = 1;
        }

        for (int i = 0; i < layers.length; i++) {

            if (layerVisible[i]) {
                float decelerateInterpolation = decelerateInterpolator.getInterpolation(ratio);

                // Visible layers rise along a decelerating curve and hidden layers fall along an
                // accelerating one. At ratio 0.5, a layer fading in from 0 gets 0 + 255 * 0.75 =
                // 191, and one fading out from 255 gets 255 - 255 * 0.25 = 191.
                currentAlpha[i] = (int) (startAlpha[i] + (255 * decelerateInterpolation));
                if (currentAlpha[i] < 0) {
                    currentAlpha[i] = 0;
                }
                if (currentAlpha[i] > 255) {
                    currentAlpha[i] = 255;
                }
                // The fade is done only when every visible layer is at 255 and every hidden layer
                // is at 0.
                if (currentAlpha[i] != 255) {
                    done = false;
                }
            } else {
                float accel = accelerateInterpolator.getInterpolation(ratio);
                currentAlpha[i] = (int) (startAlpha[i] - (255 * accel));
                if (currentAlpha[i] < 0) {
                    currentAlpha[i] = 0;
                }
                if (currentAlpha[i] > 255) {
                    currentAlpha[i] = 255;
                }
                if (currentAlpha[i] != 0) {
                    done = false;
                }
            }
        }
        return done;
    }

    @Override
    public void draw(Canvas canvas) {
        boolean done = true;
        switch (state) {
            case FADE_START:
                // Starting from the current alphas lets an interrupted fade continue without a
                // jump.
                System.arraycopy(currentAlpha, 0, startAlpha, 0, layers.length);

                // With no duration, snap immediately to the target alpha values;
                // otherwise do a first pass with ratio 0.
                startTime = currentTime();
                done = updateAlphas(duration == 0 ? 1.0f : 0.0f);
                state = done ? FADE_COMPLETED : FADE_IN_PROGRESS;
                break;

            case FADE_IN_PROGRESS:
                long now = currentTime();
                // A ratio above 1 is clamped inside updateAlphas, so a late frame lands exactly on
                // the target alphas.
                done = updateAlphas((float) (now - startTime) / duration);
                state = done ? FADE_COMPLETED : FADE_IN_PROGRESS;
                break;
        }

        for (int i = 0; i < layers.length; i++) {
            // Each layer's alpha is scaled by the drawable's own alpha using integer division,
            // e.g. 191 * 128 / 255 = 95.
            drawLayer(canvas, layers[i], currentAlpha[i] * alpha / 255);
        }

        // Schedules another frame until every layer reaches its target.
        if (!done) {
            invalidateSelf();
        }
    }

    private void drawLayer(Canvas canvas, Drawable drawable, int alpha) {
        // Fully transparent and null layers are skipped, not drawn.
        if (drawable == null || alpha <= 0) {
            return;
        }

        // Any invalidateSelf reaching this drawable while the layer alpha changes is dropped, so
        // drawing does not schedule itself through this call.
        suspendCount++;
        drawable.mutate().setAlpha(alpha);
        suspendCount--;
        drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    protected long currentTime() {
        return SystemClock.uptimeMillis();
    }

    public boolean isLayerVisible(int index) {
        return layerVisible[index];
    }
}
