/*
 * Wraps a ViewPager whose pages are built on demand, rows x columns of item views per page, from
 * the Builder's ViewProvider. setBuilder works out the page count, applies padding and gallery
 * mode, and installs the adapter. When looping, it starts in the middle of a virtual range of
 * pageCount * LOOP_ROUNDS positions, and position % pageCount gives the real page. Gaps are read
 * only when a page is built, so a change reaches pages already built only after relayout rebuilds
 * them. Auto play is a runnable that advances one position and posts itself again, and it is
 * removed on detach. Touch dispatch detects a leftward drag on the last page of a pager that does
 * not loop and reports it as bouncy back.
 */
package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Pages of item views, rows x columns on each page, that can loop, play on by themselves, show
 * the neighbouring pages (gallery) and report a drag past the last page (bouncy back).
 */
public class PagerView extends FrameLayout {

    /**
     * Receives the real page, 0 to pageCount - 1, also while looping.
     */
    public interface OnPageSelectedListener {
        void onPageSelected(int page);
    }

    public interface OnBouncyBackListener {
        void onBouncyBack();
    }

    /** How the pages are laid out and where their views come from. */
    public static class Builder {
        /**
         * setBuilder and makePage read these fields; makePage reads them each time a page is
         * built, but the page count stays as setBuilder computed it.
         */
        boolean loop;
        boolean vertical;
        int rows = 1;
        int cols = 1;
        View headView;
        View tailView;
        /**
         * Least leftward drag in px that counts as bouncy back; values below 1 count as 1.
         */
        int triggerDistance;
        int padLeft, padTop, padRight, padBottom;
        boolean gallery;
        int galleryGap;
        ViewProvider provider;

        public Builder isLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public Builder isVertical(boolean vertical) {
            this.vertical = vertical;
            return this;
        }

        /**
         * Values below 1 become 1, so a page holds at least one item and the division in
         * setBuilder never divides by 0.
         */
        public Builder arrangement(int rows, int cols) {
            this.rows = Math.max(1, rows);
            this.cols = Math.max(1, cols);
            return this;
        }

        public Builder bouncyView(View headView, View tailView) {
            this.headView = headView;
            this.tailView = tailView;
            return this;
        }

        public Builder triggerDistance(int distance) {
            this.triggerDistance = distance;
            return this;
        }

        public Builder pagerPadding(int left, int top, int right, int bottom) {
            padLeft = left;
            padTop = top;
            padRight = right;
            padBottom = bottom;
            return this;
        }

        /**
         * The gap becomes the ViewPager page margin only while gallery is on.
         */
        public Builder setGallery(boolean gallery, int gap) {
            this.gallery = gallery;
            this.galleryGap = gap;
            return this;
        }

        public Builder viewProvider(ViewProvider provider) {
            this.provider = provider;
            return this;
        }
    }

    /**
     * Multiplier for the virtual page range of a looping pager: 5 pages give 5000 adapter
     * positions.
     */
    private static final int LOOP_ROUNDS = 1000;

    private final ViewPager pager;
    private Builder builder;
    private int xGap, yGap;
    private int pageCount;
    private int autoPlayInterval;
    private float downX;
    private OnItemClickListener itemClickListener;
    private OnPageSelectedListener pageSelectedListener;
    private OnBouncyBackListener bouncyBackListener;

    /**
     * Moves one adapter position per interval and wraps to position 0 after the last one. It posts
     * itself again while the interval is positive, and with one page or none it only waits.
     */
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (pageCount > 1 && pager.getAdapter() != null) {
                int next = pager.getCurrentItem() + 1;
                pager.setCurrentItem(next < pager.getAdapter().getCount() ? next : 0, true);
            }
            if (autoPlayInterval > 0) {
                postDelayed(this, autoPlayInterval);
            }
        }
    };

    public PagerView(Context context) {
        this(context, null);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stock ViewPager does not wrap its height to its pages, so this subclass measures its
        // pages first.
        pager = new ViewPager(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // As high as the highest page.
                int height = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Each page is measured with an unbounded height to find its natural height;
                    // super.onMeasure measures again with the final spec.
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = Math.max(height, child.getMeasuredHeight());
                }
                // Only a spec that is not exact is replaced: pages of 120 and 150 px with 8 px
                // padding above and below give exactly 166.
                if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        pager.setId(View.generateViewId());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageSelectedListener != null && pageCount > 0) {
                    // Maps the adapter position back to the real page: position 2503 with 5 pages
                    // reports 3.
                    pageSelectedListener.onPageSelected(position % pageCount);
                }
            }
        });
        // The WRAP_CONTENT height depends on the measuring override above.
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setGap(int xGap, int yGap) {
        this.xGap = xGap;
        this.yGap = yGap;
    }

    /**
     * A null provider gives 0 pages. Page count is rounded up: 7 items at 2 x 2 per page give (7 +
     * 3) / 4 = 2 pages.
     */
    public void setBuilder(Builder builder) {
        this.builder = builder;
        int count = builder.provider == null ? 0 : builder.provider.getCount();
        int perPage = builder.rows * builder.cols;
        pageCount = (count + perPage - 1) / perPage;
        pager.setPadding(builder.padLeft, builder.padTop, builder.padRight, builder.padBottom);
        // In gallery mode, clipping to padding is off so the neighbouring pages show inside the
        // padding.
        pager.setClipToPadding(!builder.gallery);
        pager.setPageMargin(builder.gallery ? builder.galleryGap : 0);
        pager.setAdapter(new PageAdapter());
        // pageCount * LOOP_ROUNDS / 2 is a multiple of pageCount, so this always shows page 0
        // (e.g. 2500 for 5 pages), with room to swipe far both ways.
        if (isLooping()) {
            pager.setCurrentItem(pageCount * LOOP_ROUNDS / 2, false);
        }
    }

    /**
     * A single page never loops, even when loop is set.
     */
    private boolean isLooping() {
        return builder != null && builder.loop && pageCount > 1;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * With getItemPosition returning POSITION_NONE, every page is rebuilt from the provider; the
     * page count is not recomputed here.
     */
    public void relayout() {
        if (pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
        requestLayout();
    }

    /**
     * Clears any pending run first so repeated calls never stack runnables; false or an interval
     * of 0 stops it.
     */
    public void setAutoPlay(boolean autoPlay, int intervalMillis) {
        removeCallbacks(this.autoPlay);
        autoPlayInterval = autoPlay ? intervalMillis : 0;
        if (autoPlayInterval > 0) {
            postDelayed(this.autoPlay, autoPlayInterval);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    public void setOnBouncyBackListener(OnBouncyBackListener listener) {
        this.bouncyBackListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detaching, auto play stays off until setAutoPlay is called again.
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A bouncy back fires on ACTION_UP when not looping, the current page is the last one, and
        // the finger moved left by at least the trigger distance: down at 300, up at 240 with
        // trigger 50 gives 60 >= 50. The event still goes on to the pager.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && bouncyBackListener != null && !isLooping()
                && pageCount > 0 && pager.getCurrentItem() == pageCount - 1
                && downX - ev.getX() >= Math.max(1, builder.triggerDistance)) {
            // Dragged on past the last page.
            bouncyBackListener.onBouncyBack();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A page is a vertical LinearLayout of rows, each a horizontal LinearLayout of equal-weight
     * cells. The item index is page * rows * cols + r * cols + c, so with 2 x 3 the item on page
     * 1, row 1, column 2 is 6 + 3 + 2 = 11.
     */
    private View makePage(int page) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        int count = builder.provider.getCount();
        for (int r = 0; r < builder.rows; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < builder.cols; c++) {
                final int index = page * builder.rows * builder.cols + r * builder.cols + c;
                // Width 0 with weight 1 splits the space left after the gaps evenly among the
                // cells.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                lp.leftMargin = c == 0 ? 0 : xGap;
                // Cells past the last item get an empty View, so the items on a partly filled last
                // page keep the same width as on full pages.
                if (index >= count) {
                    row.addView(new View(getContext()), lp);
                    continue;
                }
                View view = builder.provider.getView(index);
                // The click reports the item's overall index, not its cell on the page.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, index);
                        }
                    }
                });
                row.addView(view, lp);
            }
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLp.topMargin = r == 0 ? 0 : yGap;
            column.addView(row, rowLp);
        }
        return column;
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A looping pager exposes pageCount * LOOP_ROUNDS positions; each maps to page
            // position % pageCount.
            return isLooping() ? pageCount * LOOP_ROUNDS : pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call builds new views through provider.getView, so the provider is asked again
            // each time a page is rebuilt.
            View page = makePage(position % pageCount);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page.
            return POSITION_NONE;
        }
    }
}
