/*
 * Plays a frame animation from a FrameAnimatedDecoder by posting itself as a Runnable through the
 * Drawable callback. start() rewinds the decoder and runs the first step. Each run() advances one
 * frame, invalidates and schedules the next step, and draw() scales the current bitmap into the
 * bounds.
 */
package com.dianping.imagemanager.animated;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Plays an animated image. It shows the first frame until start; looping -1 plays forever, 0
 * keeps the first frame, n plays n rounds and stops on the last frame.
 */
public class AnimatedImageDrawable extends Drawable implements Animatable, Runnable {
    private final FrameAnimatedDecoder decoder;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap current;
    private boolean running;
    /**
     * looping counts rounds; framesShown counts frames shown since the last start.
     */
    private int looping = -1;
    private int framesShown;

    public AnimatedImageDrawable(FrameAnimatedDecoder decoder) {
        this.decoder = decoder;
        this.current = decoder.getFirstFrame();
    }

    public void setLooping(int looping) {
        this.looping = looping;
    }

    public int getLooping() {
        return looping;
    }

    @Override
    public void start() {
        // Does nothing when already running, when looping is 0, or when there is at most one
        // frame.
        if (running || looping == 0 || decoder.getFrameCount() <= 1) {
            return;
        }
        running = true;
        framesShown = 0;
        // Rewinds so every start plays from the decoder's first frame.
        decoder.resetFrameIndex();
        run();
    }

    @Override
    public void stop() {
        running = false;
        // Removes the pending run so no further frame is scheduled.
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Shows the next frame and schedules the one after it.
     */
    @Override
    public void run() {
        if (!running) {
            return;
        }
        // Moves to the next frame before reading it.
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        if (frame != null) {
            current = frame;
            invalidateSelf();
        }
        // Stops on a missing frame, or once looping rounds are done: with 2 rounds of 10 frames,
        // it stops after the 20th frame.
        if (frame == null || (looping > 0 && ++framesShown >= looping * decoder.getFrameCount())) {
            running = false;
            return;
        }
        // Waits at least 20 between frames, so a 0 or very short delay cannot schedule frames back
        // to back.
        scheduleSelf(this, SystemClock.uptimeMillis() + Math.max(decoder.getNextDelay(), 20));
    }

    public Bitmap getCurrentFrame() {
        return current;
    }

    @Override
    public void draw(Canvas canvas) {
        // Skips drawing while there is no frame or the bitmap has been recycled.
        if (current != null && !current.isRecycled()) {
            canvas.drawBitmap(current, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, since frames may contain transparency.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        invalidateSelf();
    }
}
