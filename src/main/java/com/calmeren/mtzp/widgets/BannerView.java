/*
 * Wraps a ViewPager that fills the frame and drives it with a self-reposting flip runnable.
 * scheduleFlip removes any pending flip and posts a new one 3 s later, but only while auto flip is
 * on and the view is attached. setPages, setAutoFlip and attaching each reschedule, detaching
 * cancels, and each flip schedules the next, so at most one flip is pending.
 */
package com.calmeren.mtzp.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/** Swipeable pages that flip on by themselves every few seconds unless auto flip is off. */
public class BannerView extends FrameLayout {
    private static final long FLIP_INTERVAL = 3000;

    private final ViewPager viewPager;
    private boolean autoFlip = true;
    private boolean loop;

    private final Runnable flip = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            int next = viewPager.getCurrentItem() + 1;
            // Flips only with two or more pages, and past the last page only when loop is set; for
            // example, with 3 pages at item 2, next is 3, and loop goes to 3 % 3 = 0, otherwise it
            // stays and retries next tick.
            if (count > 1 && (next < count || loop)) {
                viewPager.setCurrentItem(next % count);
            }
            // Rescheduled even when no flip happened, so the timer keeps running while attached.
            scheduleFlip();
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** loop: auto flip goes on from the last page to the first. */
    public void setPages(final List<? extends View> pages, boolean loop) {
        // Set before the adapter so the first scheduled flip already sees it.
        this.loop = loop;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a view matches only
                // its own key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page view is added per instantiation and removed in destroyItem, so a page
                // view must not already have another parent.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        scheduleFlip();
    }

    public void setAutoFlip(boolean autoFlip) {
        this.autoFlip = autoFlip;
        scheduleFlip();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void scheduleFlip() {
        removeCallbacks(flip);
        // getWindowToken is null while detached, so nothing is posted before attach;
        // onAttachedToWindow posts the flip then.
        if (autoFlip && getWindowToken() != null) {
            postDelayed(flip, FLIP_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleFlip();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super detaches so no flip runs on a detached pager.
        removeCallbacks(flip);
        super.onDetachedFromWindow();
    }
}
