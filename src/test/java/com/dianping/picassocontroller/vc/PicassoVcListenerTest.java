/*
 * Tests the PicassoVcListener controller end to end under Robolectric at xhdpi, where one dp is
 * two pixels. The page script is laid out and tapped, and the tests cover keyboard height, scroll
 * offset, list recycling, required libraries and script errors. Tests that paint set a PicassoView
 * as the activity content, set it on the controller and call onLoad, then poll until the JS
 * thread's layout reaches the views. Other test classes reuse the bundle, waitFor and text
 * helpers.
 */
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
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PicassoVcListenerTest {

    /**
     * Reads /picasso/<name> from the test classpath. The \A delimiter makes the Scanner return the
     * whole stream as one token. A missing resource gives a null stream, which the Scanner
     * constructor rejects with a NullPointerException.
     */
    public static String bundle(String name) {
        InputStream in = PicassoVcListenerTest.class.getResourceAsStream("/picasso/" + name);
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** Idles the main looper until the condition holds (the JS thread works in between). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20000 ms of wall-clock time, checked only after the condition fails.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    static String text(PicassoView view, String tag) {
        View v = view.findViewWithTag(tag);
        // Returns null while the tag is absent, but casts whatever is found, so a tagged view that
        // is not a TextView throws a ClassCastException.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private PicassoView page(Activity activity) {
        PicassoView picassoView = new PicassoView(activity);
        activity.setContentView(picassoView, new FrameLayout.LayoutParams(-1, -1));
        return picassoView;
    }

    @Test
    public void pageScriptLaysOutViewsAndAnswersTaps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PicassoView picassoView = page(activity);
        PicassoVcListener vc = new PicassoVcListener(activity, bundle("counter-bundle.js"), new Point(360, 640),
                new JSONBuilder().put("name", "Ann").toJSONObject());
        vc.setPicassoView(picassoView);
        vc.onLoad();
        waitFor(() -> text(picassoView, "title") != null);
        assertEquals("Hello Ann", text(picassoView, "title"));
        // 10dp, 50dp at xhdpi
        View count = picassoView.findViewWithTag("count");
        // 10 dp is 20 px and 50 dp is 100 px at two pixels per dp.
        assertEquals(20, ((FrameLayout.LayoutParams) count.getLayoutParams()).leftMargin);
        assertEquals(100, ((FrameLayout.LayoutParams) count.getLayoutParams()).topMargin);
        assertEquals("taps: 0", text(picassoView, "count"));

        // The tap goes to the script, which raises the count and relayouts.
        count.performClick();
        waitFor(() -> "taps: 1".equals(text(picassoView, "count")));
        // the view was updated in place, and the bridge module ran
        assertTrue(count == picassoView.findViewWithTag("count"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard check reads item 0 of the primary clip, where the bundle's bridge call put
        // "taps 1".
        assertEquals("taps 1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        vc.onDestroy();
        // The host leaves ControllerRegistry asynchronously after onDestroy, so the lookup is
        // polled until it returns null.
        waitFor(() -> ControllerRegistry.findHost(vc.getHostId()) == null);
    }

    @Test
    public void keyboardHeightReachesTheScriptInDp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PicassoView picassoView = page(activity);
        PicassoVcListener vc = new PicassoVcListener(activity, bundle("counter-bundle.js"), new Point(360, 640),
                new JSONBuilder().put("name", "Bo").toJSONObject());
        vc.setPicassoView(picassoView);
        vc.onLoad();
        waitFor(() -> "keyboard 0".equals(text(picassoView, "keyboard")));

        KeyboardBinder.KeyboardBinding binding = KeyboardBinder.bind(activity, vc);
        // The listener is built directly and given 600 px, which reaches the script as 300 because
        // 600 / 2 = 300 at xhdpi.
        new KeyboardBinder.KeyboardBinding.KeyboardListener(activity, vc).onKeyboardChanged(600);
        waitFor(() -> "keyboard 300".equals(text(picassoView, "keyboard")));
        // The binding made above is removed before the controller is destroyed.
        KeyboardBinder.unbind(binding);
        vc.onDestroy();
    }

    @Test
    public void aScrollNodeReportsItsOffsetInDp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PicassoView picassoView = page(activity);
        // The scroll content is 1000 dp tall, so a 100 px scroll stays in range. onScroll copies
        // p.y into the label.
        PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({ y: 0,\n"
                + "  layout: function () { var self = this; return { type: 'group', width: 300, height: 300, subviews: [\n"
                + "    { type: 'text', tag: 'y', width: 300, height: 20, text: 'y ' + this.y },\n"
                + "    { type: 'scroll', tag: 's', y: 20, width: 300, height: 200, contentOffsetY: 10,\n"
                + "      onScroll: function (p) { self.y = p.y; self.needLayout(); },\n"
                + "      subviews: [{ type: 'view', width: 300, height: 1000, backgroundColor: '#eeeeee' }] }] }; } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        vc.setPicassoView(picassoView);
        vc.onLoad();
        // the content offset given in the layout (10dp) is applied and reported
        waitFor(() -> "y 10".equals(text(picassoView, "y")));
        // 100 px at xhdpi is 50 dp, the value the script then shows.
        picassoView.findViewWithTag("s").scrollTo(0, 100);
        waitFor(() -> "y 50".equals(text(picassoView, "y")));
        vc.onDestroy();
    }

    @Test
    public void aListNodeShowsItsCellsInARecycledList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PicassoView picassoView = page(activity);
        PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({\n"
                + "  layout: function () { var items = [];\n"
                + "    for (var i = 0; i < 40; i++) items.push({ type: 'listItem', reuseId: 1, width: 300, height: 40,\n"
                + "      subviews: [{ type: 'text', tag: 'row' + i, width: 300, height: 40, text: 'row ' + i }] });\n"
                + "    return { type: 'list', tag: 'comments', width: 300, height: 400, items: items }; } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        vc.setPicassoView(picassoView);
        vc.onLoad();
        // The list holds 40 rows of 40 dp each.
        waitFor(() -> text(picassoView, "row0") != null);
        com.dianping.picasso.view.list.PicassoListView list =
                (com.dianping.picasso.view.list.PicassoListView) picassoView.findViewWithTag("comments");
        assertEquals(40, list.getAdapter().getItemCount());
        // only the cells on screen are made (400dp of 40dp rows)
        assertTrue(list.getInnerView().getChildCount() <= 11);
        assertEquals("row 0", text(picassoView, "row0"));
        vc.onDestroy();
    }

    @Test
    public void bundlesRequireRegisteredLibraries() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The library source is registered under a name before the bundle that requires it is
        // loaded. twice(21) = 42 comes back from the synchronous call as the text "42".
        com.dianping.picassocontroller.JsModuleManager.registerModule("@dp/util",
                "module.exports = { twice: function (x) { return 2 * x; } };");
        PicassoVcListener vc = new PicassoVcListener(activity,
                "var util = require('@dp/util'); Picasso.controller({ answer: function () { return util.twice(21); } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        assertEquals("42", vc.syncCallControllerMethod("answer"));
    }

    @Test
    public void scriptErrorsGoToTheExceptionCatcher() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Exception> caught = new ArrayList<>();
        PicassoVcListener vc = new PicassoVcListener(activity,
                "Picasso.controller({ layout: function () { return this.missing.type; } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        // Reading type of the undefined this.missing raises a TypeError. computeModel then returns
        // a null value instead of throwing, and passes the error to the catcher.
        vc.setExceptionCatcher(caught::add);
        assertTrue(vc.computeModel().isNull());
        assertEquals(1, caught.size());
        assertTrue(caught.get(0).getMessage(), caught.get(0).getMessage().contains("TypeError"));

        // a bundle that makes no controller fails when it is loaded; a catcher set later hears of it
        PicassoVcListener none = new PicassoVcListener(activity, "var x = 1;", (org.json.JSONObject) null, null);
        assertTrue(none.computeModel().isNull());
        none.setExceptionCatcher(caught::add);
        assertEquals(2, caught.size());
        assertTrue(caught.get(1).getMessage(), caught.get(1).getMessage().contains("no controller"));
    }
}
