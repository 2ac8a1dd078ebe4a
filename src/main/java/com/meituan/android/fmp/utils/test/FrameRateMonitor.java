/*
 * Frame callback that, once started, reposts itself to the Choreographer on every frame. Each
 * frame it records the gap since the previous frame timestamp and pushes the milliseconds elapsed
 * since FmpMonitor's start time to the debug panel. stop clears the recorded gaps and the previous
 * timestamp and removes the callback.
 */
package com.meituan.android.fmp.utils.test;

import android.view.Choreographer;

import com.meituan.android.fmp.FmpMonitor;

import java.util.ArrayList;

public class FrameRateMonitor implements Choreographer.FrameCallback {
    private ArrayList<Long> frameTimes = new ArrayList<>();
    /**
     * This is static, so every instance shares it. A value of 0 means no previous frame, so the
     * first frame after start or stop records no gap.
     */
    private static long lastFrameTime = 0;
    private static Choreographer choreographer;

    @Override
    public void doFrame(long frameTimeNanos) {
        if (lastFrameTime == 0) {
            lastFrameTime = frameTimeNanos;
        } else {
            frameTimes.add(frameTimeNanos - lastFrameTime);
            lastFrameTime = frameTimeNanos;
        }
        // FmpMonitor's debugPanel must be set before start, because every frame writes to it.
        FmpMonitor.getInstance().debugPanel.setRealTimeText("" + (System.currentTimeMillis() - FmpMonitor.getInstance().startTime));
        choreographer.postFrameCallback(this);
    }

    public void start() {
        if (choreographer == null) {
            choreographer = Choreographer.getInstance();
        }
        choreographer.postFrameCallback(this);
    }

    public void stop() {
        frameTimes.clear();
        lastFrameTime = 0;
        if (choreographer != null) {
            choreographer.removeFrameCallback(this);
        }
    }
}
