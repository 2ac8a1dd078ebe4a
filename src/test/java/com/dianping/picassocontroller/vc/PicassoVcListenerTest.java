package com.dianping.picassocontroller.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoView;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicassoVcListenerTest {

    static String bundle(String name) {
        InputStream in = PicassoVcListenerTest.class.getResourceAsStream("/picasso/" + name);
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** Idles the main looper until the condition holds (the JS thread works in between). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void pageScriptLaysOutViewsAndAnswersTaps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PicassoView picassoView = new PicassoView(activity);
        activity.setContentView(picassoView, new FrameLayout.LayoutParams(-1, -1));

        PicassoVcListener vc = new PicassoVcListener(activity, bundle("counter-bundle.js"), new Point(360, 640),
                new JSONBuilder().put("name", "Ann").toJSONObject());
        vc.setPicassoView(picassoView);
        vc.onLoad();
        waitFor(() -> picassoView.findViewWithTag("title") != null);
        assertEquals("Hello Ann", ((TextView) picassoView.findViewWithTag("title")).getText().toString());

        final View count = picassoView.findViewWithTag("count");
        assertEquals("taps: 0", ((TextView) count).getText().toString());
        count.performClick();
        waitFor(() -> "taps: 1".equals(((TextView) picassoView.findViewWithTag("count")).getText().toString()));
        // the same view was updated in place, and the bridge module ran
        assertTrue(count == picassoView.findViewWithTag("count"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("taps 1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        vc.onDestroy();
    }
}
