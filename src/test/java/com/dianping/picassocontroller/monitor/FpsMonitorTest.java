/*
 * Feeds FpsMonitor made-up frame timestamps and checks getAverageFps. framesEvery starts
 * monitoring and calls onFrame eleven times at a fixed spacing in nanoseconds, which makes ten
 * intervals.
 */
package com.dianping.picassocontroller.monitor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FpsMonitorTest {

    private static FpsMonitor framesEvery(Activity activity, long intervalNanos) {
        FpsMonitor monitor = new FpsMonitor(activity);
        monitor.startMonitor("page");
        long t = 1;
        // Starting at t = 1, eleven frames 20 ms apart span ten gaps, 200 ms in all.
        for (int i = 0; i < 11; i++) {
            monitor.onFrame(t);
            t += intervalNanos;
        }
        return monitor;
    }

    @Test
    public void averageFpsFollowsFrameTimesUpToTheRefreshRate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FpsMonitor monitor = framesEvery(activity, 20_000_000L);
        // 20,000,000 ns is 20 ms per frame, and 1000 / 20 = 50 fps.
        assertEquals(50, monitor.getAverageFps(), 0.01);
        monitor.stopMonitor("template", "bundle");

        float refresh = activity.getWindowManager().getDefaultDisplay().getRefreshRate();
        // Frames 5 ms apart would be 200 fps, but the test expects the average to equal the
        // display's refresh rate.
        assertEquals(refresh, framesEvery(activity, 5_000_000L).getAverageFps(), 0.01);
        // no frames: no rate
        assertEquals(-1, new FpsMonitor(activity).getAverageFps(), 0);
    }
}
