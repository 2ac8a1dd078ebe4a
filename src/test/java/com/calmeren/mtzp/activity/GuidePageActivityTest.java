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
import com.meituan.android.common.statistics.Statistics;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuidePageActivityTest {

    @Test
    public void lastPageStartStoresTheGuideAndOpensChooseRole() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("jobapp://jobs.shop.example/guide"))).setup().get();
        View start = guide.findViewById(R.id.id_start);
        View goIn = guide.findViewById(R.id.id_goin);
        BannerView banner = (BannerView) guide.findViewById(R.id.id_banner_view);
        assertEquals(3, banner.getViewPager().getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());

        banner.getViewPager().setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.INVISIBLE, goIn.getVisibility());
        banner.getViewPager().setCurrentItem(1);
        assertEquals(View.GONE, start.getVisibility());
        banner.getViewPager().setCurrentItem(2);

        start.performClick();
        assertEquals("VALUE_MZTP_GUIDE_SHOWED", PreferencesUtils.getString(guide, "MTZP_GUIDE", "KEY_MTZP_GUIDE_IS_SHOW", ""));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChooseRoleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        List<Map<String, Object>> events = Statistics.getChannel("mtzp").getQueue();
        assertEquals("b_mtzp_7leo4fku_mc", events.get(events.size() - 1).get("val_bid"));
    }
}
