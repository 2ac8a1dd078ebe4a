/*
 * Builds a paging carousel from a LazyRecyclerView, a CarouselAdapter, a SmoothLinearLayoutManager
 * and a PageSnapHelper, with a navigation dot row laid over its bottom edge. Scroll callbacks turn
 * RecyclerView offsets into ViewPager-style scrolled, state-changed and selected events. Adapter
 * positions become page indices by subtracting the head placeholder in linear mode, or by modulo
 * the page count in circular mode. User drags, scrollToPage, setPageIndex and the dots all share
 * currentPage and selectedIndex, which stop a page from being reported twice. Autoplay is a
 * self-rescheduling Handler message, resumed on attach and stopped on detach. Setters that reach
 * the adapter do not null-check it, so setAdapter must come first.
 */
package com.dianping.picassocommonmodules.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.list.ListComponentView;
import com.dianping.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CarouselView extends FrameLayout implements ListComponentView {

    PageSnapHelper snapHelper;

    public interface OnPageChangedListener {

        void onChanged(int position);
    }

    public interface OnEndDraggingListener {

        void onEndDragging(int position);
    }
    private int orientation;//横向或竖向的滚动方向
    private LinearLayoutManager layoutManager;
    // 当前页面
    private int currentPage = -1;
    //第一个可见item的位置
    private int firstVisiblePosition = -1;
    /**
     * Holds the first visible position from the previous scroll event; when it changes, the
     * accumulated offsets restart at zero.
     */
    private int lastFirstPosition = -1;
    //用来记录前一个scroll事件的View里第一个item的偏移距离
    private int scrollOffsetX = 0;
    private int scrollOffsetY = 0;
    // 是否循环滚动，默认为false
    private boolean circularEnabled = false;
    private LazyRecyclerView pager;
    //是否显示导航点
    private boolean showPageControl;
    private com.dianping.base.picasso.widget.PicassoNavigationDot naviDot;
    // 缓存model
    private SparseArray<PicassoModel> cachedItems = new SparseArray<>();

    // 自定义适配器
    private CarouselAdapter adapter = null;

    private boolean autoPlayEnabled;
    // 标识是否需要更新完全
    private boolean itemCountChanged = false;

    //自动播放的时间间隔，原始单为“秒”
    private int autoPlayInterval;
    /**
     * Set by scrollToPage when the target page's margin is 0 or less. It decides whether later
     * page moves use RecyclerView smooth scrolling (true) or the snap helper (false, the default).
     */
    private boolean smoothScrollMode;
    // 滚动监听列表
    public List<RecyclerView.OnScrollListener> scrollListeners = new ArrayList<>();

    public SparseArray<PicassoModel> getCachedItems() {
        return cachedItems;
    }

    @Override
    public RecyclerView getInnerView() {
        return pager;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.removeOnPageChangeListener(listener);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Any adapter other than a CarouselAdapter fails this cast.
        this.adapter = (CarouselAdapter) adapter;
        if (null != pager) {
            pager.setAdapter(adapter);
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public PageSnapHelper getSnapHelper() {
        return snapHelper;
    }

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void resumeAutoPlay() {
        if (autoPlayEnabled) {
            startAutoPlay();
        }
    }

    public void pauseAutoPlay() {
        if (autoPlayEnabled) {
            stopAutoPlay();
        }
    }

    /**
     * 手动进行pageChanged事件派发消息
     */
    public void dispatchPageChanged(int pos) {
        if (pageChangedListener != null) {
            pageChangedListener.onChanged(pos);
        }
    }

    public void setBounce(boolean bounce) {
        if (pager != null) {
            pager.setBounce(bounce);
        }
    }

    /**
     * Message 1001 moves one page and then queues the next message, so autoplay repeats until
     * stopAutoPlay removes it.
     */
    private Handler autoPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    scrollToNextPage();
                    startAutoPlay();
                    break;
            }
        }
    };

    /**
     * 使用LazyRecyclerView来实现
     */
    protected void initView() {
        if (pager == null) {
            pager = new LazyRecyclerView(getContext());
            pager.setLazyViewPager(this);
        }

        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        pager.setOverScrollMode(OVER_SCROLL_NEVER);

        // At construction, orientation is still 0, so the layout starts horizontal; setDirection
        // changes it later.
        layoutManager = new SmoothLinearLayoutManager(getContext());
        if (0 == this.orientation) {
            //横向滚动
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
            //竖向滚动
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }

        pager.setLayoutManager(layoutManager);

        snapHelper = new PageSnapHelper();
        // The snap helper reports the adapter position where a drag ended; it is turned into a
        // page index before listeners see it.
        snapHelper.setDragEndListener(new OnEndDraggingListener() {
            @Override
            public void onEndDragging(int position) {
                notifyPageEndDragging(position);
            }
        });
        snapHelper.attachToRecyclerView(pager);

        //添加滚动事件的派发，类似ViewPager
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dx == 0 && dy == 0) {
                    //不会进入代码
                    return;
                }

                // Offsets add up across events while the same item stays first visible, giving the
                // distance scrolled into that item.
                scrollOffsetX += dx;
                scrollOffsetY += dy;
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                //第一个可见位置变化时，偏移也要被归零
                if (firstVisiblePosition != -1 && lastFirstPosition != firstVisiblePosition) {
                    lastFirstPosition = firstVisiblePosition;
                    scrollOffsetX = scrollOffsetY = 0;
                }

                // In linear mode, adapter position 1 is page 0, so one is subtracted; circular
                // positions are passed as-is, not reduced by modulo.
                int totalPos = circularEnabled ? 0 : 1;

                RecyclerView.ViewHolder viewHolder = pager.findViewHolderForAdapterPosition(firstVisiblePosition);
                if (viewHolder != null && viewHolder instanceof CarouselAdapter.ItemViewHolder) {
                    int currentPos = firstVisiblePosition - totalPos;
                    if (orientation == 0) {
                        int itemWidth = ((CarouselAdapter.ItemViewHolder) viewHolder).container.getMeasuredWidth();
                        // A negative offset means scrolling back into the previous item: for
                        // example, width 300 and offset -60 give 240, a rate of 0.8.
                        int currOffset = scrollOffsetX >= 0 ? scrollOffsetX : (scrollOffsetX + itemWidth);
                        // An unmeasured item has size 0; dispatch is skipped rather than dividing
                        // by zero.
                        if (itemWidth != 0) {
                            float offsetRate = currOffset * 1f / itemWidth;
                            pager.dispatchPageScrolled(currentPos, offsetRate, currOffset);
                        }
                    } else {
                        int itemHeight = ((CarouselAdapter.ItemViewHolder) viewHolder).container.getMeasuredHeight();
                        int currOffset = scrollOffsetY >= 0 ? scrollOffsetY : (scrollOffsetY + itemHeight);
                        if (itemHeight != 0) {
                            float offsetRate = currOffset * 1f / itemHeight;
                            pager.dispatchPageScrolled(currentPos, offsetRate, currOffset);
                        }
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //是有效滚动清空记录点
                if (newState == RecyclerView.SCROLL_STATE_IDLE && firstVisiblePosition == firstCompletelyVisiblePosition) {
                    // The offsets are cleared only when the scroll settles with the first visible
                    // item fully visible, that is, on an item boundary.
                    scrollOffsetX = scrollOffsetY = 0;
                }

                pager.dispatchPageScrollStateChanged(newState);
                // 获取当前可见view
                View centerView = snapHelper.findSnapView(layoutManager);
                if (centerView == null) {
                    return;
                }

                //获取currentItem
                int nowPos = layoutManager.getPosition(centerView);
                int currentItem = 0;
                if (circularEnabled) {
                    // Circular: with 5 pages, position 12 is page 2. Linear: the position minus
                    // one, with the head placeholder at 0 counting as page 0.
                    currentItem = adapter.getPageCount() != 0 ? (nowPos % adapter.getPageCount()) : nowPos;
                } else if (nowPos - 1 >= 0) {
                    currentItem = nowPos - 1;
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The pager gets the index on every settle, even when the page has not
                    // changed.
                    pager.setPageIndex(currentItem);
                    if(currentPage == currentItem){
                        return;
                    }

                    // If no item is fully visible after settling, nothing is reported and
                    // currentPage keeps its old value.
                    if(layoutManager.findFirstCompletelyVisibleItemPosition() == RecyclerView.NO_POSITION){
                        return;
                    }


                    // currentPage is updated before the listeners run, so the dots and callers
                    // read the new page.
                    currentPage = currentItem;
                    if (null != pageChangedListener) {
                        pageChangedListener.onChanged(currentItem);
                    }

                    pager.dispatchPageSelected(currentItem);

                    updateNaviDot();
                }
            }
        });

        LayoutParams pagerLp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(pager, pagerLp);

        // 添加navigationDot
        naviDot = new com.dianping.base.picasso.widget.PicassoNavigationDot(getContext());
        LayoutParams naviDotLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        naviDotLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        naviDotLp.bottomMargin = PicassoUtils.dip2px(getContext(), 6);
        addView(naviDot, naviDotLp);
        // showPageControl is still false here, so this only hides the dots and does not touch the
        // adapter, which is not set yet.
        updateNaviDot();
    }

    private OnEndDraggingListener pageEndDraggingListener;

    private void notifyPageEndDragging(int position) {
        // Storing selectedIndex makes a later scrollToPage or setPageIndex to the same page a
        // no-op.
        selectedIndex = computeCurrentPage(position);
        if (null != pageEndDraggingListener) {
            pageEndDraggingListener.onEndDragging(selectedIndex);
        }


    }

    //计算起始Index
    private int computeCurrentPage(int position) {
        // Negative positions, and linear positions past the last page such as the tail
        // placeholder, fall back to currentPage. For example, with 4 linear pages, position 3
        // gives page 2, position 0 gives page 0, and position 5 keeps currentPage.
        int curPageIndex  = currentPage;
        if (position >= 0) {
            if (circularEnabled) {
                if(adapter.getPageCount() != 0){
                    curPageIndex = position % adapter.getPageCount();
                }
            }else if (position <= adapter.getPageCount()) {
                curPageIndex = (position == 0) ? 0 : position - 1;
            }
        }
        return curPageIndex;
    }

    /**
     * 设置是否可循环滚动
     */
    public void setCircularScrollEnable(boolean circularEnabled) {
        // Only a real change reaches the adapter, which must already be set.
        if (this.circularEnabled != circularEnabled) {
            this.circularEnabled = circularEnabled;
            adapter.setCircular(circularEnabled);
        }
    }

    //记录当前值，达到反复横跳时才能通知客户端多次执行逻辑
    private int selectedIndex = -1;

    public void scrollToPage(int pageIndex, int currentCycle) {
        int[] margins = adapter.getMargins();
        // An index outside the margins array uses offset 0.
        int margin = (margins != null && pageIndex < margins.length && pageIndex >= 0) ? margins[pageIndex] : 0;
        smoothScrollMode = margin <= 0;

        // A target equal to either currentPage or selectedIndex is ignored, so repeated calls for
        // one page do nothing.
        if (pageIndex >= 0 && pageIndex != currentPage && pageIndex != selectedIndex) {
            currentPage = pageIndex;
            selectedIndex = pageIndex;
            updateNaviDot();
            if (circularEnabled) {
                int pageCount = adapter.getPageCount();
                // Circular: the target is near currentCycle * 50, rounded down to a multiple of
                // pageCount, plus the page. For example, cycle 2 with 3 pages gives 100, then 99,
                // then 100 for page 1, and 100 % 3 = 1.
                int currentPos = currentCycle * 50;
                if (pageCount != 0) {
                    currentPos -= currentPos % pageCount;
                }
                currentPos += pageIndex;
                // Offsetting by the page's margin, half the leftover space, centres the page in
                // the carousel.
                layoutManager.scrollToPositionWithOffset(currentPos, margin);
            } else {
                // The +1 skips the head placeholder.
                layoutManager.scrollToPositionWithOffset(pageIndex + 1, margin);
            }
        }
    }

    public void setPageIndex(int pageIndex) {
        // Uses the same double guard as scrollToPage, plus a bound check against the page count.
        if (pageIndex >= 0 && pageIndex < adapter.getPageCount() && pageIndex != currentPage && pageIndex != selectedIndex) {

            currentPage = pageIndex;
            selectedIndex = pageIndex;

            updateNaviDot();
            // Relies on smoothScrollMode as left by the last scrollToPage.
            if (!smoothScrollMode) {
                snapHelper.scrollToPage(pageIndex);
            } else {
                if (!circularEnabled) {
                    pager.smoothScrollToPosition(pageIndex + 1);
                } else {
                    pager.smoothScrollToPosition(pageIndex);
                }
            }
        }
    }

    public com.dianping.base.picasso.widget.PicassoNavigationDot getNaviDot() {
        return naviDot;
    }

    /**
     * 设置是否显示导航element
     */

    public void setShowPageControl(boolean showPageControl) {
        // itemCountChanged forces a dot refresh even when the flag itself is unchanged.
        if (showPageControl != this.showPageControl
                || itemCountChanged) {
            this.showPageControl = showPageControl;
            updateNaviDot();
        }
    }

    public void setDirection(int orientation) {
        if (orientation != this.orientation) {
            this.orientation = orientation;
            // The pager, the adapter (which recomputes margins) and the layout manager all switch
            // axis together.
            pager.setDirection(orientation);
            adapter.setOrientation(orientation);
            if (0 == orientation) {
                //横向滚动
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            } else {
                //竖向滚动
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            }
            updateNaviDot();
        }
    }


    /**
     * 设置是否禁止滑动
     *
     * @param disable true为禁止，false为启动
     */
    public void setDisableScroll(boolean disable) {
        pager.setDisableScroll(disable);
    }

    private OnPageChangedListener pageChangedListener;

    public void setOnPageChangedListener(OnPageChangedListener l) {
        pageChangedListener = l;
    }

    public void setOnPageEndDraggingListener(OnEndDraggingListener l) {
        pageEndDraggingListener = l;
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Clicks go to the pager's touch click listener, not to this FrameLayout.
        pager.setOnTouchClickListener(l);
    }

    /**
     * item数量可能发生变化时需要设置标识，保证更新dot
     */
    public void setItemCountChanged(boolean changed) {
        itemCountChanged = changed;
        if (changed) {
            // Resetting to -1 lets the next settle report any page, including the one last shown.
            currentPage = -1;
        }
    }

    public void updateNaviDot() {
        // 仅在横向滚动并且有多个item时显示
        if (showPageControl && orientation == 0 && adapter
                .getPageCount() > 1) {
            naviDot.setTotalDot(adapter.getPageCount());
            naviDot.setCurrentIndex(currentPage);
            naviDot.setVisibility(VISIBLE);
        } else {
            naviDot.setVisibility(GONE);
        }
    }

    public void setAutoPlay(boolean autoplay) {
        // When the item count may have changed, autoplay is re-applied even if the flag is the
        // same.
        if (autoplay != autoPlayEnabled
                || itemCountChanged) {
            if (autoplay) {
                // autoPlayEnabled still holds its old value here, so when autoplay is first turned
                // on, startAutoPlay queues a message only if there are at least two pages.
                startAutoPlay();
            } else {
                stopAutoPlay();
            }
        }
        autoPlayEnabled = autoplay;
    }

    public void setAutoPlayTimeInteval(int autoPlayTimeInteval) {
        // Converts seconds to milliseconds: for example, 3 gives 3000.
        this.autoPlayInterval = autoPlayTimeInteval * 1000;
    }

    public void startAutoPlay() {

        // Clearing first keeps at most one autoplay message queued.
        stopAutoPlay();

        if (autoPlayEnabled || adapter.getPageCount() >= 2) {
            autoPlayHandler.sendEmptyMessageDelayed(1001, autoPlayInterval);
        }
    }

    public void stopAutoPlay() {
        autoPlayHandler.removeMessages(1001);
    }

    public void setDotNormalColor(int normalColor) {
        naviDot.setDotNormalColor(normalColor);
    }

    public void setDotPressedColor(int pressedColor) {
        naviDot.setDotPressedColor(pressedColor);
    }

    public void setDotNormalDrawable(int drawableId) {
        naviDot.setDotNormalId(drawableId);
    }

    public void setDotPressedDrawable(int drawableId) {
        naviDot.setDotPressedId(drawableId);
    }

    public void setDotLayoutParams(LayoutParams params) {
        naviDot.setLayoutParams(params);
    }

    /**
     * 慢速自适应LinearLayoutManager
     */
    class SmoothLinearLayoutManager extends LinearLayoutManager {
        public SmoothLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, int position) {
            // Speed starts at 150 ms per inch divided by dpi, then is scaled by 150 over the
            // carousel's size in dp along the axis. At 480 dpi with a 375dp-wide carousel, that is
            // 0.3125 × 150 / 375 = 0.125 ms/px. One carousel width then takes about 140 ms at any
            // width.
            LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    //150.0f表示每英寸需要150毫秒花费的时间
                    float MILLISECONDS_PER_INCH = 150.0f;
                    float MILLISECONDS_PER_PX = MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                    if (orientation == 0 && recyclerView.getWidth() != 0) {
                        MILLISECONDS_PER_PX = MILLISECONDS_PER_PX * MILLISECONDS_PER_INCH / ViewUtils.px2dip(recyclerView.getContext(), recyclerView.getWidth());
                    } else if (orientation == 1 && recyclerView.getHeight() != 0) {
                        MILLISECONDS_PER_PX = MILLISECONDS_PER_PX * MILLISECONDS_PER_INCH / ViewUtils.px2dip(recyclerView.getContext(), recyclerView.getHeight());
                    }
                    return MILLISECONDS_PER_PX;
                }
            };
            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    }

    void scrollToNextPage() {
        // Autoplay only advances when the context is an Activity, the pager is not being touched,
        // and at least autoPlayInterval ms have passed since the last touch-up.
        if ((getContext() != null && getContext() instanceof Activity) &&
                (pager == null || !pager.getIsTouch()) &&
                SystemClock.elapsedRealtime() - pager.getLastTouchUpTime() >= autoPlayInterval) {
            View centerView = snapHelper.findSnapView(layoutManager);
            // No snap view means nothing is laid out, so there is nothing to advance from.
            if (centerView == null) {
                return;
            }
            // The target is one past the last visible position.
            int firstVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (smoothScrollMode) {
                if (circularEnabled) {
                    if (firstVisibleItem >= 0) {
                        pager.smoothScrollToPosition(firstVisibleItem + 1);
                    } else {
                        pager.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                    }
                } else {
                    if (firstVisibleItem > 0) {
                        pager.smoothScrollToPosition(firstVisibleItem + 1);
                    } else if (firstVisibleItem == 0) {
                        //这里需要+2，因为第一页的布局有特殊处理，头部多展示一页
                        pager.smoothScrollToPosition(firstVisibleItem + 2);
                    } else {
                        // When no visible position is found, it falls back to one past the first
                        // visible position.
                        pager.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                    }
                }

            } else {
                // In non-smooth mode, the snap helper handles the move to the next page.
                snapHelper.scrollToNext();
            }
        }
    }

    private int firstCompletelyVisiblePosition = -1;

    private boolean updating;

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public boolean isUpdating() {
        return updating;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Autoplay restarts on attach only if it is enabled.
        resumeAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending message is removed before detaching, so no page change fires while the view
        // is off-window.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }
}
