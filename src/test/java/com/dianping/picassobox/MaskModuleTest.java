/*
 * Runs the mask-bundle.js page in a PicassoView inside a frame and follows the mask flow the
 * script drives. A loading mask first appears in the box. A tap on the page's view tagged page
 * replaces it with an error mask. A tap on the error mask removes it, and the script retries,
 * which the page reports as retries 1.
 */
package com.dianping.picassobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmeren.mtzp.widgets.MZTPLoadingFullScreenItem;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.dianping.picassocontroller.vc.PicassoVcListenerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page script shows the box's loading mask over its page and an error mask whose tap retries. */
@RunWith(RobolectricTestRunner.class)
public class MaskModuleTest {

    @Test
    public void pageShowsLoadingThenErrorMaskAndRetries() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout box = new FrameLayout(activity);
        final PicassoView page = new PicassoView(activity);
        // -1 is MATCH_PARENT for both sides, so the page fills the box in which the masks are
        // looked up.
        box.addView(page, new FrameLayout.LayoutParams(-1, -1));
        activity.setContentView(box);
        PicassoVcListener vc = new PicassoVcListener(activity, PicassoVcListenerTest.bundle("mask-bundle.js"),
                new Point(360, 640), new JSONObject());
        vc.setPicassoView(page);
        vc.onLoad();

        PicassoVcListenerTest.waitFor(() -> box.findViewWithTag(VCMaskModule.TAG_MASK) != null);
        assertTrue(box.findViewWithTag(VCMaskModule.TAG_MASK) instanceof MZTPLoadingFullScreenItem);

        PicassoVcListenerTest.waitFor(() -> page.findViewWithTag("page") != null);
        page.findViewWithTag("page").performClick();
        // Waits until the tagged view is no longer a loading item; the count below then shows that
        // exactly one mask, the error mask, took its place.
        PicassoVcListenerTest.waitFor(() -> !(box.findViewWithTag(VCMaskModule.TAG_MASK) instanceof MZTPLoadingFullScreenItem));
        View error = box.findViewWithTag(VCMaskModule.TAG_MASK);
        // Exactly one child carries the tag, so the error mask replaced the loading mask instead
        // of stacking on top of it.
        assertEquals(1, countMasks(box));

        error.performClick();
        PicassoVcListenerTest.waitFor(() -> "retries 1".equals(((TextView) page.findViewWithTag("page")).getText().toString()));
        // After the retry no view in the box has the tag, so the error mask was removed.
        assertFalse(box.findViewWithTag(VCMaskModule.TAG_MASK) != null);
        vc.onDestroy();
    }

    /**
     * Counts only direct children of the box that carry the mask tag, whereas findViewWithTag
     * searches the whole tree and stops at the first match.
     */
    private static int countMasks(FrameLayout box) {
        int n = 0;
        for (int i = 0; i < box.getChildCount(); i++) {
            if (VCMaskModule.TAG_MASK.equals(box.getChildAt(i).getTag())) {
                n++;
            }
        }
        return n;
    }
}
