package com.dianping.base.picasso.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PicassoNavigationDotTest {

    @Test
    public void flippingKeepsTheIntervalThatWasSet() {
        PicassoNavigationDot dot = new PicassoNavigationDot(RuntimeEnvironment.getApplication());
        dot.setTotalDot(3);
        dot.setFlipInterval(2000);
        dot.startFlipping();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, dot.currentDot);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, dot.currentDot);
        dot.stopFlipping();
    }
}
