/*
 * Hosts a RecyclerView inside a pull-to-refresh container and lays it out as a staggered grid
 * whose span count, spacing and scroll permission come from a WaterfallModel. applyModel rebuilds
 * the layout manager and spacing decoration only when the matching model fields change, while
 * updateModel lets the adapter diff the old and new models. The view keeps its own running scroll
 * offsets, fed by an offset listener and overwritten by the programmatic scroll methods; these
 * offsets back the XPBinder scroll getters and the custom vertical scroll offset. A second
 * listener, registered only while a pull-down, load-more or notify flag is set, refreshes the
 * adapter's items once scrolling settles near the top and then removes itself.
 */
package com.dianping.picassocommonmodules.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.dianping.codelog.CodeLogger;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.list.ListComponentView;
import com.dianping.picassocommonmodules.widget.PCSWaterfallAdapter;
import com.dianping.picassocommonmodules.widget.WaterfallModel;
import com.dianping.picassocontroller.widget.PullRefreshContainer;
import com.dianping.picassocontroller.widget.SelectionDispatcher;
import com.dianping.util.DisplayUtils;
import com.dianping.xpbinderagent.XPBinderScrollProvider;
import com.dianping.xpbinderagent.XPBinderViewProvider;

import java.lang.ref.WeakReference;

public class PicassoWaterfallView extends PullRefreshContainer<RecyclerView>
        implements ListComponentView, SelectionDispatcher.Listener, XPBinderViewProvider, XPBinderScrollProvider {
    /**
     * Kept for the dip-to-pixel conversions in applyModel.
     */
    private Context context;
    private PCSWaterfallAdapter adapter = null;
    /**
     * Models keyed by int; computeVerticalScrollOffset reads key 0 for its height, and the wrapper
     * clears the whole cache on every update.
     */
    private SparseArray<PicassoModel> cachedItems = new SparseArray<>();
    private RecyclerView.OnScrollListener staggeredScrollListener;
    private RecyclerView.OnScrollListener offsetScrollListener;
    /**
     * The three flags below are set by the wrapper's refresh and load-more listeners or by its
     * update path, read by attachStaggeredScrollListener, and reset to false after each update.
     */
    private boolean loadMore = false;
    private boolean pullDown = false;
    private boolean needNotify = false;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Running scroll offsets in pixels, clamped at zero by the offset listener, zeroed by
     * resetOffsets, overwritten by setScrollOffset, and for Y also reset by scrollToItem(0).
     */
    private int allOffsetX = 0, allOffsetY = 0;
    /**
     * Read by the canScroll methods of the layout manager built in configureLayoutManager.
     */
    private boolean scrollEnabled = true;
    private PicassoWaterfallView.SpacingDecoration itemDecoration;

    /**
     * The item animator is cleared first so diff-driven changes are not animated; model.adapter
     * must already be set, which the wrapper does before calling this.
     */
    public void updateModel(WaterfallModel model, WaterfallModel previousModel) {
        this.getInnerView().setItemAnimator(null);
        model.adapter.diffAndNotify(model, previousModel);
    }

    /**
     * Creates the offset tracker on the first call and registers it again on every call; removing
     * before adding keeps a single registration even after unbindActions has cleared all scroll
     * listeners.
     */
    public void attachScrollListener() {
        if (this.offsetScrollListener == null) {
            // Accumulates the total scroll offsets, clamped at zero
            this.offsetScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                }

                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    PicassoWaterfallView.this.allOffsetX += dx;
                    PicassoWaterfallView.this.allOffsetY += dy;
                    // Example: allOffsetY 30 followed by dy -50 gives -20, which is stored as 0,
                    // so an upward overscroll never yields a negative offset.
                    if (PicassoWaterfallView.this.allOffsetX <= 0) {
                        PicassoWaterfallView.this.allOffsetX = 0;
                    }

                    if (PicassoWaterfallView.this.allOffsetY <= 0) {
                        PicassoWaterfallView.this.allOffsetY = 0;
                    }

                }
            };
        }

        // When the inner view is not created yet nothing is registered, but the listener stays
        // stored for the next call.
        if (this.getInnerView() != null && this.offsetScrollListener != null) {
            this.getInnerView().removeOnScrollListener(this.offsetScrollListener);
            this.getInnerView().addOnScrollListener(this.offsetScrollListener);
        }

    }

    public SparseArray<PicassoModel> getCachedItems() {
        return this.cachedItems;
    }

    /**
     * The adapter is stored as a PCSWaterfallAdapter, so any other adapter type throws
     * ClassCastException; it is installed on the inner view only if that view exists.
     */
    @Override
    @Keep
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = (PCSWaterfallAdapter) adapter;
        if (this.getInnerView() != null) {
            this.getInnerView().setAdapter(adapter);
        }

    }

    public void applyModel(WaterfallModel model, WaterfallModel previousModel) {
        if (this.getInnerView() != null) {
            // A missing previous model or adapter marks a first bind, so the layout manager is
            // always built then; afterwards, only a change in columnCount or rowCount rebuilds it.
            if (previousModel == null || previousModel.adapter == null || model.columnCount != previousModel.columnCount || model.rowCount != previousModel.rowCount) {
                this.configureLayoutManager(this.getInnerView(), model.columnCount, model.rowCount);
            }

            // Spacing values are in dp, and the old decoration is removed before the new one is
            // added so the offsets never stack.
            if (previousModel == null || previousModel.adapter == null || model.offset != previousModel.offset || model.columnGap != previousModel.columnGap || model.itemGap != previousModel.itemGap) {
                if (this.itemDecoration != null) {
                    this.getInnerView().removeItemDecoration(this.itemDecoration);
                }

                // Argument order maps offset to horizontalSpacing, columnGap to edgeSpacing and
                // itemGap to bottomSpacing, each converted to pixels.
                this.itemDecoration = new PicassoWaterfallView.SpacingDecoration(DisplayUtils.dip2px(this.context, model.offset), DisplayUtils.dip2px(this.context, model.columnGap), DisplayUtils.dip2px(this.context, model.itemGap));
                this.getInnerView().addItemDecoration(this.itemDecoration);
            }
        }
    }

    /**
     * spanCount sets the number of columns; spanRatio goes to the constructor's second parameter,
     * which StaggeredGridLayoutManager reads as orientation. The anonymous subclass adds a
     * refresh-aware vertical offset, scroll gating and guarded scroll-state callbacks.
     */
    public void configureLayoutManager(RecyclerView recyclerView, int spanCount, int spanRatio) {
        final RecyclerView mRecyclerView = recyclerView;
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, spanRatio) {
            // When refresh is enabled and some item is fully visible, the offset is the
            // RecyclerView's own scrollY plus the height of cached item 0 when position 0 is not
            // the smallest fully visible one, raised to at least allOffsetY; otherwise the base
            // computation is used.
            @Override
            public int computeVerticalScrollOffset(RecyclerView.State state) {
                int[] ints = this.findFirstCompletelyVisibleItemPositions(null);
                // Smallest non-negative first completely visible position
                int check = ints[0];
                int[] positions = ints;
                int count = ints.length;

                for (int k = 0; k < count; ++k) {
                    int select = positions[k];
                    // Example: [-1, 4, 2] keeps -1 at first, replaces it with 4 because a negative
                    // check always yields, then takes 2; an array of all -1 stays -1.
                    check = check >= 0 && (select >= check || select < 0) ? check : select;
                }

                if (PicassoWaterfallView.this.isRefreshEnable() && check != -1) {
                    PicassoModel model = PicassoWaterfallView.this.getCachedItems().get(0);
                    int y = mRecyclerView.getScrollY();
                    // When position 0 is fully visible, scrollY is returned alone, with no added
                    // height and no clamp.
                    if (check != 0) {
                        if (model != null && !model.isNull()) {
                            y += model.getViewParams().height;
                        }

                        if (y <= PicassoWaterfallView.this.allOffsetY) {
                            y = PicassoWaterfallView.this.allOffsetY;
                        }
                    }

                    return y;
                } else {
                    return super.computeVerticalScrollOffset(state);
                }
            }

            // Only requests a layout on the RecyclerView; the base detach handling is not called.
            @Override
            public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
                view.requestLayout();
            }

            // Both axes honour setScrollEnabled: false blocks scrolling in either direction, and
            // true leaves the base rule in force.
            @Override
            public boolean canScrollHorizontally() {
                return PicassoWaterfallView.this.scrollEnabled && super.canScrollHorizontally();
            }

            @Override
            public boolean canScrollVertically() {
                return PicassoWaterfallView.this.scrollEnabled && super.canScrollVertically();
            }

            // Exceptions thrown by the base state change are logged through CodeLogger and
            // swallowed, so they never reach the caller.
            @Override
            public void onScrollStateChanged(int state) {
                try {
                    super.onScrollStateChanged(state);
                } catch (Exception e) {
                    CodeLogger.logError(PicassoWaterfallView.class, "PicassoWaterfallView StaggeredGridLayoutManager onScrollStateChanged error: " + e.toString());
                }

            }
        });
    }

    /**
     * The settle listener is registered again only while one of the three flags is set; the
     * wrapper calls this before clearing those flags, so that order matters. Removing before
     * adding keeps a single registration, and getInnerView must be non-null here.
     */
    public void attachStaggeredScrollListener() {
        if (this.staggeredScrollListener != null && (this.pullDown || this.loadMore || this.needNotify)) {
            this.getInnerView().removeOnScrollListener(this.staggeredScrollListener);
            this.getInnerView().addOnScrollListener(this.staggeredScrollListener);
        }

    }

    @Override
    @Keep
    public PCSWaterfallAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Builds the inner RecyclerView for the container and zeros the tracked offsets, since a fresh
     * list starts at the top; clipChildren false lets item views draw outside the list's bounds.
     */
    @Override
    @Keep
    public RecyclerView setInnerView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setNestedScrollingEnabled(true);
        this.resetOffsets();
        recyclerView.setClipChildren(false);
        recyclerView.setDescendantFocusability(131072);
        return recyclerView;
    }

    /**
     * With a staggered grid, finds the smallest first-visible and largest last-visible position
     * across all spans; it scrolls by the child's top when index lies in that range and otherwise
     * jumps by position. Other layout managers always jump, and nothing happens without a layout
     * manager.
     */
    public void scrollToItem(int index, boolean animated) {
        if (this.getInnerView().getLayoutManager() != null) {
            int check;
            if (this.getInnerView().getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) this.getInnerView().getLayoutManager();
                int[] layoutPositions = layoutManager.findFirstVisibleItemPositions(null);
                int[] ends = layoutManager.findLastVisibleItemPositions(null);
                int min = layoutPositions[0];
                int max = ends[0];
                int[] positions = layoutPositions;
                int count = layoutPositions.length;

                int k;
                for (k = 0; k < count; ++k) {
                    check = positions[k];
                    // Example: first-visible [3, 4] and last-visible [8, 9] give min 3 and max 9,
                    // so index 5 uses child 2, while index 12 jumps.
                    min = check >= min ? min : check;
                }

                positions = ends;
                count = ends.length;

                for (k = 0; k < count; ++k) {
                    check = positions[k];
                    max = max >= check ? max : check;
                }

                if (index < min) {
                    this.jumpToItem(index, animated);
                } else if (index <= max) {
                    // Target is on screen: scroll by its child's top
                    check = index - min;
                    int top = this.getInnerView().getChildAt(check).getTop();
                    if (animated) {
                        this.getInnerView().smoothScrollBy(0, top);
                    } else {
                        this.getInnerView().scrollBy(0, top);
                    }
                } else {
                    this.jumpToItem(index, animated);
                }

                // Item 0 is the top, so the tracked vertical offset is reset at once instead of
                // waiting for scroll callbacks; the horizontal offset is left unchanged.
                if (index == 0) {
                    this.allOffsetY = 0;
                }
            } else {
                this.jumpToItem(index, animated);
            }
        }

    }

    /**
     * animated chooses smoothScrollToPosition over an immediate scrollToPosition; the tracked
     * offsets change only through the offset listener.
     */
    public void jumpToItem(int index, boolean animated) {
        if (animated) {
            this.getInnerView().smoothScrollToPosition(index);
        } else {
            this.getInnerView().scrollToPosition(index);
        }

    }

    /**
     * A selection scrolls to the item at once and ignores the tab argument.
     */
    @Override
    @Keep
    public void onSelected(int tab, int index) {
        this.scrollToItem(index, false);
    }

    @Override
    @Keep
    public void onUnselected() {
    }

    /**
     * Returns a new weak reference to the inner RecyclerView on each call, so the holder does not
     * keep the list alive.
     */
    @Override
    public WeakReference<View> getXpbInnerView() {
        return new WeakReference(this.getInnerView());
    }

    /**
     * Both getters report the tracked pixel offsets, not the RecyclerView's own scroll position.
     */
    @Override
    public int getXPBinderScrollX() {
        return this.allOffsetX;
    }

    @Override
    public int getXPBinderScrollY() {
        return this.allOffsetY;
    }

    public void resetOffsets() {
        this.allOffsetX = 0;
        this.allOffsetY = 0;
    }

    public PicassoWaterfallView(Context ctx) {
        this(ctx, null);
    }

    /**
     * The settle listener is created here once, but it is registered only by
     * attachStaggeredScrollListener.
     */
    public PicassoWaterfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Once scrolling stops near the top, refresh the adapter items and detach
        this.staggeredScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView's idle state; the layout manager is read from the inner
                // view, which is the RecyclerView this listener is attached to.
                if (newState == 0 && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) PicassoWaterfallView.this.getInnerView().getLayoutManager();
                    int[] layoutPositions = layoutManager.findFirstVisibleItemPositions(null);
                    int min = layoutPositions[0];
                    int[] positions = layoutPositions;
                    int count = layoutPositions.length;

                    for (int k = 0; k < count; ++k) {
                        int value = positions[k];
                        min = value >= min ? min : value;
                    }

                    // Example: first-visible positions [1, 3] give min 1, so the items are
                    // refreshed and the listener removes itself; [2, 5] leaves it registered for
                    // the next idle state.
                    if (min <= 1) {
                        if (PicassoWaterfallView.this.getInnerView().getAdapter() instanceof PCSWaterfallAdapter) {
                            // The animator is cleared so refreshItems applies without item
                            // animations.
                            PicassoWaterfallView.this.getInnerView().setItemAnimator(null);
                            ((PCSWaterfallAdapter) PicassoWaterfallView.this.getInnerView().getAdapter()).refreshItems();
                        }

                        recyclerView.removeOnScrollListener(PicassoWaterfallView.this.staggeredScrollListener);
                    }
                }

            }
        };
    }

    /**
     * Stores the callback returned by getOnLoadMoreListener; null clears it, as unbindActions
     * does.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return this.loadMoreListener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setPullDown(boolean pullDown) {
        this.pullDown = pullDown;
    }

    public int getAllOffsetX() {
        return this.allOffsetX;
    }

    public void setAllOffsetX(int allOffsetX) {
        this.allOffsetX = allOffsetX;
    }

    public int getAllOffsetY() {
        return this.allOffsetY;
    }

    public void setAllOffsetY(int allOffsetY) {
        this.allOffsetY = allOffsetY;
    }

    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }

    /**
     * Smoothly scrolls toward absolute pixel offsets by the difference from the tracked offsets,
     * for example allOffsetY 300 and y 500 scroll by 200; y at or below zero animates to item 0
     * instead. The tracked values then follow through the offset listener.
     */
    public void scrollOffsetBy(int x, int y) {
        if (y <= 0) {
            this.scrollToItem(0, true);
        } else {
            this.getInnerView().smoothScrollBy(x - this.allOffsetX, y - this.allOffsetY);
        }

    }

    /**
     * Immediate counterpart of scrollOffsetBy that afterwards stores x and y as the tracked
     * offsets, overwriting what the offset listener added during the scroll, so the getters report
     * the requested values even when y is at or below zero.
     */
    public void setScrollOffset(int x, int y) {
        if (y <= 0) {
            this.scrollToItem(0, false);
        } else {
            this.getInnerView().scrollBy(x - this.allOffsetX, y - this.allOffsetY);
        }

        this.allOffsetY = y;
        this.allOffsetX = x;
    }

    /**
     * Returns [smallest first-visible, largest last-visible] position across all spans; it needs
     * the staggered layout manager set by applyModel, or the cast fails.
     */
    public int[] getVisibleItems() {
        int[] result = new int[2];
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) this.getInnerView().getLayoutManager();
        int[] layoutPositions = layoutManager.findFirstVisibleItemPositions(null);
        int[] ends = layoutManager.findLastVisibleItemPositions(null);
        int min = layoutPositions[0];
        int max = ends[0];
        int[] positions = layoutPositions;
        int count = layoutPositions.length;

        int k;
        int value;
        for (k = 0; k < count; ++k) {
            value = positions[k];
            min = value >= min ? min : value;
        }

        positions = ends;
        count = ends.length;

        for (k = 0; k < count; ++k) {
            value = positions[k];
            max = max >= value ? max : value;
        }

        result[0] = min;
        result[1] = max;
        return result;
    }

    public int[] getCompletelyVisibleItems() {
        int[] result = new int[2];
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) this.getInnerView().getLayoutManager();
        int[] layoutPositions = layoutManager.findFirstCompletelyVisibleItemPositions(null);
        int[] ends = layoutManager.findLastCompletelyVisibleItemPositions(null);
        int min = layoutPositions[0];
        int max = ends[0];
        int[] positions = layoutPositions;
        int count = layoutPositions.length;

        int k;
        int value;
        for (k = 0; k < count; ++k) {
            value = positions[k];
            // Unlike getVisibleItems, a -1 from a span with no fully visible item does not win the
            // minimum, which matches computeVerticalScrollOffset; the maximum is a plain max, so
            // it is -1 only if every span reports -1.
            min = min >= 0 && (value >= min || value < 0) ? min : value;
        }

        positions = ends;
        count = ends.length;

        for (k = 0; k < count; ++k) {
            value = positions[k];
            max = max >= value ? max : value;
        }

        result[0] = min;
        result[1] = max;
        return result;
    }

    /**
     * Takes effect on the next canScroll check of the layout manager; the wrapper sets it from
     * model.enabled on each update.
     */
    public void setScrollEnabled(boolean isScrollingEnabled) {
        this.scrollEnabled = isScrollingEnabled;
    }

    /**
     * Gives each non-full-span item left, right and bottom offsets so that the columns share the
     * edge and gap spacing; full-span items receive no offsets.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int horizontalSpacing;
        private int edgeSpacing;
        private int bottomSpacing;

        public SpacingDecoration(int horizontalSpacing, int edgeSpacing, int bottomSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.edgeSpacing = edgeSpacing;
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
                int spanIndex = lp.getSpanIndex();
                // Each item's horizontal share of all spacing; the sum is divided as an int before
                // becoming float. Example: 2 spans, horizontalSpacing 10 and edgeSpacing 20 give
                // (10 + 40) / 2 = 25.
                float itemWidth = (this.horizontalSpacing * (spanCount - 1) + this.edgeSpacing * 2) / spanCount;
                if (!lp.isFullSpan()) {
                    float columnAvailableWidth = spanIndex * (itemWidth - this.edgeSpacing * 2);
                    // Continuing the example: span 0 gets left 0 / 1 + 20 = 20 and right 5, and
                    // span 1 gets 1 * (25 - 40) = -15, so left -15 + 20 = 5 and right 20. With one
                    // span, left is edgeSpacing and the division is skipped.
                    outRect.left = spanCount > 1 ? (int) (columnAvailableWidth / (spanCount - 1) + this.edgeSpacing) : this.edgeSpacing;
                    outRect.right = (int) itemWidth - outRect.left;
                    outRect.bottom = this.bottomSpacing;
                }
            }

        }
    }

    /**
     * Set by the wrapper's onLoadMore action; when run, it marks loadMore and forwards the action.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
