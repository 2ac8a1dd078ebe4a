package com.sankuai.android.spawn.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with "..." that fills up in a loop while something loads.
 */
public class PointsLoopView extends TextView {
    private static final long STEP_MS = 400;
    private CharSequence base = "";
    private int points;
    private boolean looping;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            points = (points + 1) % 4;
            showPoints();
            postDelayed(this, STEP_MS);
        }
    };

    public PointsLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!looping) {
            base = text == null ? "" : text;
        }
        super.setText(text, type);
    }

    private void showPoints() {
        StringBuilder sb = new StringBuilder(base);
        for (int i = 0; i < points; i++) {
            sb.append('.');
        }
        looping = true;
        setText(sb);
        looping = false;
    }

    /** Stops the loop and shows the text without points. */
    public void stopLoop() {
        removeCallbacks(step);
        points = 0;
        showPoints();
    }

    /** Starts the loop if it is not running. */
    public void startLoop() {
        removeCallbacks(step);
        postDelayed(step, STEP_MS);
    }

    /** Starts the loop again from no points. */
    public void restartLoop() {
        points = 0;
        showPoints();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
