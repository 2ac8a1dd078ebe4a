/*
 * Tests the scroll row and pager widgets with real measure and layout passes inside a Robolectric
 * activity. For the scroll row it checks the first-screen, per-item exposure and footer-action
 * callbacks; for the pager, its page count, page selection and click positions. box makes
 * 40-px-high children of a given width. layout measures a view at an exact width with unbounded
 * height, then lays it out at the origin. lift sends a bare touch-up, as if a finger had left the
 * screen.
 */
package com.dianping.picassomodule.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picassomodule.widget.scroll.OnItemClickListener;
import com.dianping.picassomodule.widget.scroll.PagerView;
import com.dianping.picassomodule.widget.scroll.ScrollView;
import com.dianping.picassomodule.widget.scroll.ViewProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The scroll and pager rows that a module's scroll cells draw their items in: exposure once per
 * item, the footer action, pages of rows x columns and which item a click names.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollPagerWidgetsTest {

    private static View box(Activity activity, int width) {
        View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, 40));
        return view;
    }

    private static void layout(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    @Test
    public void scrollRowReportsEachItemOnceAndTheFooterActionPastTheTriggerDistance() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollView scrollView = new ScrollView(activity);
        final List<Integer> firstScreen = new ArrayList<>();
        final List<Integer> exposed = new ArrayList<>();
        final int[] footerActions = {0};
        scrollView.setOnFirstScreenItemExposedListener(new ScrollView.OnFirstScreenItemExposedListener() {
            @Override
            public void onFirstScreenItemExposed(int index) {
                firstScreen.add(index);
            }
        });
        scrollView.setOnItemExposedListener(new ScrollView.OnItemExposedListener() {
            @Override
            public void onItemExposed(int index) {
                exposed.add(index);
            }
        });
        scrollView.setOnFooterActionListener(new ScrollView.OnFooterActionListener() {
            @Override
            public void footerAction() {
                footerActions[0]++;
            }
        });
        // At least 40 px of the footer must show before a lift counts as the footer action.
        scrollView.setAttachTriggerDistance(40);
        // Five 100-px items and a 50-px footer make 550 px of content in a 300-px row, so 250 px
        // is the furthest scroll.
        scrollView.setAdapter(new ScrollView.ScrollAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public View getView(int index) {
                return box(activity, 100);
            }
        }, null, box(activity, 50));
        activity.setContentView(new FrameLayout(activity));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(scrollView);
        // At 300 px wide, items 0, 1 and 2 fill the first screen, and the first-screen listener
        // reports them during layout.
        layout(scrollView, 300);
        assertEquals("[0, 1, 2]", firstScreen.toString());

        // Scrolling to 30 shows item 3 (up to 330 px) and scrolling to 150 shows item 4 (up to 450
        // px). Scrolling back to 0 reports nothing, so each item is reported once and first-screen
        // items are not reported again.
        scrollView.scrollTo(30, 0);
        scrollView.scrollTo(150, 0);
        scrollView.scrollTo(0, 0);
        assertEquals("[3, 4]", exposed.toString());

        // 10 px of the footer shows: short of the trigger distance.
        scrollView.scrollTo(210, 0);
        lift(scrollView);
        assertEquals(0, footerActions[0]);
        // At 250 the whole 50-px footer shows, past the 40-px trigger, so this lift fires the
        // action once.
        scrollView.scrollTo(250, 0);
        lift(scrollView);
        assertEquals(1, footerActions[0]);
    }

    /**
     * Sends only an ACTION_UP at (10, 10) and recycles it; this lift is what the footer check runs
     * on in the test above.
     */
    private static void lift(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0);
        view.onTouchEvent(up);
        up.recycle();
    }

    @Test
    public void pagerLaysItemsOutInPagesAndNamesTheClickedItem() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PagerView pager = new PagerView(activity);
        final List<Integer> clicks = new ArrayList<>();
        final List<Integer> pages = new ArrayList<>();
        final List<View> views = new ArrayList<>();
        pager.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicks.add(position);
            }
        });
        // Two rows by one column puts two items on each page, so five items make three pages, the
        // last holding item 4 alone; isLoop makes the inner pager repeat its pages.
        pager.setBuilder(new PagerView.Builder().arrangement(2, 1).isLoop(true).viewProvider(new ViewProvider() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public View getView(int position) {
                View view = box(activity, 100);
                views.add(view);
                return view;
            }
        }));
        // Set after the pages, as the pager cell does.
        pager.setOnPageSelectedListener(new PagerView.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int page) {
                pages.add(page);
            }
        });
        activity.setContentView(pager);
        layout(pager, 300);
        assertEquals(3, pager.getPageCount());

        // The looping pager starts in the middle of its rounds, on the first page.
        android.support.v4.view.ViewPager viewPager = (android.support.v4.view.ViewPager) pager.getChildAt(0);
        // Two steps from the start land on page 2, and one more wraps to page 0, so selected pages
        // are reported modulo the page count.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 2, false);
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
        assertEquals("[2, 0]", pages.toString());

        layout(pager, 300);
        // Clicks every item view the provider has built; each click must name a position from 0 to
        // 4, and both item 4 and item 1 must be among them.
        for (View view : views) {
            view.performClick();
        }
        assertEquals(true, clicks.contains(4));
        assertEquals(true, clicks.contains(1));
        for (int index : clicks) {
            assertEquals(true, index >= 0 && index < 5);
        }
    }
}
