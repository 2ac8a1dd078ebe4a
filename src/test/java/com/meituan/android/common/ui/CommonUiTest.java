package com.meituan.android.common.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meituan.android.common.ui.emptypage.EmptyPage;
import com.meituan.android.common.ui.tab.MtTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tab bar follows and drives its ViewPager; the empty page retries through its button. */
@RunWith(RobolectricTestRunner.class)
public class CommonUiTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tabBarAndViewPagerSelectEachOther() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        MtTabLayout tabs = new MtTabLayout(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs);
        root.addView(pager);
        activity.setContentView(root);
        tabs.setTabs(Arrays.asList(new MtTabLayout.Tab(), new MtTabLayout.Tab(), new MtTabLayout.Tab()));
        tabs.setupWithViewPager(pager);
        final List<String> selections = new ArrayList<>();
        tabs.setOnTabSelectionListener2(new MtTabLayout.OnTabSelectedExtListener() {
            @Override
            public void onTabSelected(MtTabLayout.Tab page, int position, int triggerSource) {
                selections.add(position + "/" + triggerSource);
            }
        });

        tabs.selectTab(2, 1);
        assertEquals(2, pager.getCurrentItem());
        // a page set from code is not sent back to the tabs; a swipe (dragging, then settling) is
        pager.setCurrentItem(1);
        assertEquals(2, tabs.getSelectedTabPosition());
        MtTabLayout.ViewPagerPageChangeListener swipe = new MtTabLayout.ViewPagerPageChangeListener(tabs);
        swipe.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        swipe.onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
        swipe.onPageSelected(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        tabs.selectTab(7, 1);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("2/1", selections.get(0));
        assertEquals("1/2", selections.get(selections.size() - 1));
        assertEquals(0xFFFF6200, tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
    }

    @Test
    public void aScrollableTabBarSelectsAfterItsTabsShrink() {
        MtTabLayout tabs = new MtTabLayout(activity);
        activity.setContentView(tabs);
        tabs.setTabMode(1); // scrollable
        tabs.setTabs(Arrays.asList(new MtTabLayout.Tab(), new MtTabLayout.Tab(), new MtTabLayout.Tab()));
        tabs.selectTab(2, 1);
        tabs.setTabs(Arrays.asList(new MtTabLayout.Tab(), new MtTabLayout.Tab()));
        assertEquals(0, tabs.getSelectedTabPosition());

        tabs.selectTab(1, 1);
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void emptyPageButtonRetries() {
        EmptyPage page = new EmptyPage(activity);
        final int[] clicks = new int[1];
        page.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        Button button = (Button) page.getChildAt(1);
        assertEquals(activity.getString(R.string.commonui_empty_page_button), button.getText().toString());
        button.performClick();
        assertEquals(1, clicks[0]);
    }
}
