/*
 * Opens the guide through its deep link and pages its three-page banner. The start button is
 * visible only on the last page, and the enter button is hidden there. Clicking start records that
 * the guide was shown, starts the role screen, finishes the guide and stores the click event in
 * the statistics cache.
 */
package com.calmeren.mtzp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calmeren.mtzp.R;
import com.calmeren.mtzp.widgets.BannerView;
import com.dianping.utils.PreferencesUtils;
import com.meituan.android.common.statistics.cache.CacheFactory;
import com.meituan.android.common.statistics.cache.ICacheHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuidePageActivityTest {

    @Test
    public void lastPageStartStoresTheGuideAndOpensChooseRole() throws Exception {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("jobapp://jobs.shop.example/guide"))).setup().get();
        View start = guide.findViewById(R.id.id_start);
        View goIn = guide.findViewById(R.id.id_goin);
        BannerView banner = (BannerView) guide.findViewById(R.id.id_banner_view);
        // Pages are indexed 0 to 2, so index 2 is the last one.
        assertEquals(3, banner.getViewPager().getAdapter().getCount());
        // On the first page the start button is GONE, not just invisible.
        assertEquals(View.GONE, start.getVisibility());

        banner.getViewPager().setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.INVISIBLE, goIn.getVisibility());
        // Going back to page 1 hides start again, so visibility follows the current page and is
        // not set only once.
        banner.getViewPager().setCurrentItem(1);
        assertEquals(View.GONE, start.getVisibility());
        banner.getViewPager().setCurrentItem(2);

        start.performClick();
        // The splash screen later checks this same preference value to skip the guide on following
        // launches.
        assertEquals("VALUE_MZTP_GUIDE_SHOWED", PreferencesUtils.getString(guide, "MTZP_GUIDE", "KEY_MTZP_GUIDE_IS_SHOW", ""));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChooseRoleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // the click is stored in the statistics cache, to be reported in the next batch
        List<String> bids = new ArrayList<>();
        // The click event is stored asynchronously, so the cache is polled every 20 ms for up to 5
        // s until the expected bid shows up.
        for (long end = System.currentTimeMillis() + 5000; !bids.contains("b_mtzp_7leo4fku_mc") && System.currentTimeMillis() < end; Thread.sleep(20)) {
            bids.clear();
            for (ICacheHandler.Event event : CacheFactory.getDBCacheHandler(guide).query(1000)) {
                bids.add(event.getEvs().optString("val_bid"));
            }
        }
        assertTrue(bids.contains("b_mtzp_7leo4fku_mc"));
    }
}
