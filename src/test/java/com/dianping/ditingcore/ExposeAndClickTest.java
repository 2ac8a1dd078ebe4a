/*
 * Checks that ExposeManager reports each tracked, visible view of a watched activity once per
 * model key, and that ClickTracker reports every click of a tracked view. Both routes end in the
 * Model's handler, which appends "view key" or "click key" to the shared events list that the
 * assertions compare. Exposure is checked only after layout() has run the main looper, and
 * resetActivity lets exposed keys report again until stopExpose ends reporting for that activity.
 */
package com.dianping.ditingcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.ditingcore.click.ClickTracker;
import com.dianping.ditingcore.expose.ExposeManager;
import com.dianping.ditingcore.model.TrackableModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Views of a watched page report their exposure once per key, and their clicks, to their model. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExposeAndClickTest {
    /**
     * Shared by both tests and all models, so each test clears it first.
     */
    static final List<String> events = new ArrayList<>();

    static class Model extends TrackableModel {
        final String key;

        Model(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public EventHandler getHandler() {
            // A new handler per call. Both callbacks write to the static events list, tagged with
            // the model's key.
            return new EventHandler() {
                @Override
                public void onClick(TrackableModel model) {
                    events.add("click " + model.getKey());
                }

                @Override
                public void onView(TrackableModel model) {
                    events.add("view " + model.getKey());
                }
            };
        }
    }

    /**
     * Adds a 100 by 100 view at the given top margin, so boxes at 0, 100 and 200 stack without
     * overlapping.
     */
    private static View box(FrameLayout root, int top) {
        View v = new View(root.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 100);
        lp.topMargin = top;
        root.addView(v, lp);
        return v;
    }

    /**
     * Requests layout and runs the main looper 50 ms ahead, so that the layout pass and any work
     * posted within that time run.
     */
    private static void layout(FrameLayout root) {
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    @Test
    public void visibleViewsAreExposedOncePerKeyUntilThePageIsReset() {
        events.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ExposeManager.getInstance().startExpose(activity);
        View a = box(root, 0);
        View twin = box(root, 100);
        View hidden = box(root, 200);
        hidden.setVisibility(View.INVISIBLE);
        ExposeManager.getInstance().trackView(a, new Model("a"));
        ExposeManager.getInstance().trackView(twin, new Model("a"));
        ExposeManager.getInstance().trackView(hidden, new Model("h"));
        layout(root);
        layout(root);
        // a and twin share key "a", so only one "view a" appears. The hidden view is not reported,
        // and the second layout repeats nothing.
        assertEquals("[view a]", events.toString());

        // a hidden view is exposed once it shows
        hidden.setVisibility(View.VISIBLE);
        layout(root);
        assertEquals("[view a, view h]", events.toString());

        // after a reset the exposed views report again; a stopped page reports nothing
        ExposeManager.getInstance().resetActivity(activity);
        layout(root);
        // The reset makes a and h report once more, giving 4 events.
        assertEquals(4, events.size());
        ExposeManager.getInstance().stopExpose(activity);
        ExposeManager.getInstance().resetActivity(activity);
        layout(root);
        // After stopExpose, neither a reset nor a layout adds events.
        assertEquals(4, events.size());
    }

    @Test
    public void aTrackedViewReportsEachClick() {
        events.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View v = new View(activity);
        v.setOnClickListener(x -> { });
        ClickTracker.getInstance().trackClick(v, new Model("c"));
        v.performClick();
        v.performClick();
        // Each performClick reports separately; clicks are not limited to one per key.
        assertEquals("[click c, click c]", events.toString());
        // a view without a click model clicks silently
        View plain = new View(activity);
        // A null model is accepted and makes later clicks report nothing.
        ClickTracker.getInstance().trackClick(plain, null);
        plain.performClick();
        assertEquals(2, events.size());
    }
}
