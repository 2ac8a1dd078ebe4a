/*
 * Exercises the back-press exit rule with the main looper's clock moved forward by hand. A first
 * press only shows a notice. A second press within the two-second window finishes the screen, and
 * a press after the window counts as a first press again.
 */
package com.calmeren.mtzp.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubleBackExitActivityTest {

    @Test
    public void secondBackWithinTwoSecondsLeaves() {
        DoubleBackExitActivity screen = Robolectric.buildActivity(DoubleBackExitActivity.class).setup().get();

        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(shows(screen, "再按一次退出程序"));

        // After 2100 ms the notice is gone and the window has closed, so the next press only
        // starts a new window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(shows(screen, "再按一次退出程序"));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // 1500 ms after that press is still inside the new window, so this press finishes the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * Finds the notice by exact text among the TextView children of the content view.
     */
    private static boolean shows(DoubleBackExitActivity screen, String text) {
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return true;
            }
        }
        return false;
    }
}
