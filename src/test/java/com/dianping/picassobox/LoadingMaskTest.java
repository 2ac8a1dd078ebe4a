/*
 * Checks the two mask views VCMaskModule builds. The loading view is the full-screen loading item
 * tagged with TAG_MASK. Its icon animates once attached, its tips text shows only when set, and
 * its animation is cleared when the parent is hidden. The error view carries the same tag and
 * calls the click listener it is given.
 */
package com.dianping.picassobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmeren.mtzp.R;
import com.calmeren.mtzp.widgets.MZTPLoadingFullScreenItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The page mask of the box is the app's full-screen loading item, spinning while shown. */
@RunWith(RobolectricTestRunner.class)
public class LoadingMaskTest {

    @Test
    public void maskSpinsWhileVisibleAndShowsTipsOnlyWhenGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);

        View mask = VCMaskModule.loadingView(activity);
        assertEquals(VCMaskModule.TAG_MASK, mask.getTag());
        MZTPLoadingFullScreenItem item = (MZTPLoadingFullScreenItem) mask;
        root.addView(mask);
        // Running the main looper's queued tasks after attaching lets the icon's animation be in
        // place before it is checked.
        ShadowLooper.idleMainLooper();
        View icon = mask.findViewById(R.id.anim_icon);
        assertNotNull(icon.getAnimation());

        item.setTips("加载中");
        TextView tips = (TextView) mask.findViewById(R.id.tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("加载中", tips.getText().toString());
        // A null tip hides the tips view with GONE rather than showing empty text.
        item.setTips(null);
        assertEquals(View.GONE, tips.getVisibility());

        // Hiding the parent, not the mask itself, is enough to clear the icon's animation.
        root.setVisibility(View.GONE);
        assertNull(icon.getAnimation());
    }

    @Test
    public void errorViewCarriesTheMaskTagAndTheRetryListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener record the tap, since captured locals
        // must be effectively final.
        final boolean[] tapped = new boolean[1];
        View error = VCMaskModule.errorView(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapped[0] = true;
            }
        });
        assertEquals(VCMaskModule.TAG_MASK, error.getTag());
        assertTrue(error instanceof ViewGroup);
        error.performClick();
        assertTrue(tapped[0]);
    }
}
