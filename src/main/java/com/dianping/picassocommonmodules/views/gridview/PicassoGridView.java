/*
 * Hosts a RecyclerView that shows item models either as a staggered grid (flow layouts) or along a
 * circular arc laid out by PathLayoutManager, chosen from a GridViewModel. updateGridModel
 * rebuilds the layout manager through setupLayoutManager only when the layout type or its
 * configuration changes, and replaces the spacing decoration for flow layouts. Scrolling is
 * tracked in allOffsetX and allOffsetY: the scroll listener sums them in pixels and copies them
 * into the model in dp, setContentOffset turns them back into a scroll, and the XPBinder getters
 * report them. The adapter, click listener, refresh and load flags and scrollEnabled are held here
 * and read by the listeners and layout manager as events arrive.
 */
package com.dianping.picassocommonmodules.views.gridview;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.list.ListComponentView;
import com.dianping.picassocommonmodules.views.gridview.pathlayoutmanager.PathLayoutManager;
import com.dianping.picassocontroller.widget.InnerViewContainer;
import com.dianping.util.DisplayUtils;
import com.dianping.xpbinderagent.XPBinderScrollable;
import com.dianping.xpbinderagent.XPBinderView;

import java.lang.ref.WeakReference;

/**
 * Methods without a null check on getInnerView(), such as setContentOffset, attachLoadListener and
 * the visible-item queries, require the inner view to exist already.
 */
public class PicassoGridView extends InnerViewContainer<RecyclerView> implements ListComponentView, XPBinderView, XPBinderScrollable {

    private PicassoGridViewAdapter adapter = null;
    private PicassoGridViewAdapter.OnItemClickListener2 itemClickListener;
    private GridViewModel gridViewModel;
    /**
     * Item models keyed by adapter position; the staggered layout manager reads key 0 as the
     * header whose height enters the vertical scroll offset.
     */
    private SparseArray<PicassoModel> cachedItems = new SparseArray<>();
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * The single flow-layout decoration currently attached, kept so it can be removed before a
     * replacement is added; without that, each model update would stack another set of offsets.
     */
    private GridItemDecoration itemDecoration;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public PicassoGridView(Context context) {
        this(context, null);
    }

    public PicassoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored as well as applied, so a listener set before setAdapter is still handed to the
     * adapter later.
     */
    public void setItemClickListener(PicassoGridViewAdapter.OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
        if (adapter != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * The scroll listener writes dp offsets into whichever model is set here; with none set,
     * offsets are tracked only in pixels.
     */
    public void setGridViewModel(GridViewModel gridViewModel) {
        this.gridViewModel = gridViewModel;
    }

    /**
     * Creates the scroll listener once and re-registers it each call; removing before adding keeps
     * repeated calls from registering it twice and counting each scroll twice.
     */
    public void attachScrollListener() {
      if (scrollListener == null) {
          scrollListener = new RecyclerView.OnScrollListener() {
              @Override
              public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                  super.onScrolled(recyclerView, dx, dy);
                  // Offsets are a running sum of scroll deltas in pixels, clamped at zero so a
                  // scroll back past the start cannot make them negative.
                  allOffsetX += dx;
                  allOffsetY += dy;

                  if (allOffsetX <= 0){
                      allOffsetX = 0;
                  }
                  if (allOffsetY <= 0){
                      allOffsetY = 0;
                  }

                  // Only the axis that actually moved is written back, so a vertical scroll leaves
                  // a previously stored offsetX untouched.
                  if (gridViewModel != null) {
                      if (Math.abs(dx) > 0) {
                          gridViewModel.offsetX = DisplayUtils.px2dip(getContext(), allOffsetX);
                      }
                      if (Math.abs(dy) > 0) {
                          gridViewModel.offsetY = DisplayUtils.px2dip(getContext(), allOffsetY);
                      }
                  }

              }

              @Override
              public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
              }
          };
      }

      if (getInnerView() != null && scrollListener != null) {
          getInnerView().removeOnScrollListener(scrollListener);
          getInnerView().addOnScrollListener(scrollListener);
      }
    }

    /**
     * Returns the live map, not a copy, so entries callers put here are what the header lookup in
     * computeVerticalScrollOffset sees.
     */
    public SparseArray<PicassoModel> getCachedItems() {
        return cachedItems;
    }

    @Override
    @Keep
    public PicassoGridViewAdapter getAdapter() {
        return adapter;
    }

    @Override
    @Keep
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The cast means only a PicassoGridViewAdapter may be passed. The stored click listener is
        // reapplied, so setItemClickListener and setAdapter can be called in either order.
        this.adapter = (PicassoGridViewAdapter) adapter;
        this.adapter.setOnItemClickListener(itemClickListener);

        if (getInnerView() != null) {
            getInnerView().setAdapter(adapter);
        }
    }

    public void updateGridModel(GridViewModel newModel, GridViewModel oldModel) {
        if (getInnerView() != null) {
            // 布局类型或布局配置变更时重新设置 layoutManager
            if (oldModel == null || oldModel.adapter == null || !(oldModel.layoutType.equals(newModel.layoutType))
                    || (newModel.isFlow() && (oldModel.flowConfig.columns != newModel.flowConfig.columns
                    || !oldModel.flowConfig.name.equals(newModel.flowConfig.name)))
                    || (newModel.isCircleMenu() && (oldModel.sectionConfig.spacing != newModel.sectionConfig.spacing
                    || oldModel.sectionConfig.width != newModel.sectionConfig.width
                    || oldModel.sectionConfig.height != newModel.sectionConfig.height
                    || oldModel.sectionConfig.spanCount != newModel.sectionConfig.spanCount
                    || oldModel.sectionConfig.fullSpan != newModel.sectionConfig.fullSpan))) {
                // Reached when there is no old model or old adapter, the layout type changed, a
                // flow layout changed columns or name, or a circle menu changed any of spacing,
                // width, height, spanCount or fullSpan; other model changes keep the current
                // layout manager.
                setupLayoutManager(getInnerView(), newModel);
            }

            // For flow layouts the decoration is rebuilt on every update, even with unchanged
            // padding and spacing; the old one is removed first so offsets are not applied twice.
            if (newModel.isFlow()) {
                if(itemDecoration != null) {
                    getInnerView().removeItemDecoration(itemDecoration);
                }
                // The gap is the spacing along the scroll axis: verticalSpacing for vertical
                // grids, horizontalSpacing for horizontal ones.
                itemDecoration = new GridItemDecoration(newModel.flowConfig.padding, newModel.isVertical(),
                        newModel.isVertical() ? newModel.flowConfig.verticalSpacing : newModel.flowConfig.horizontalSpacing);
                getInnerView().addItemDecoration(itemDecoration);
            }
        }
    }

    /**
     * Float.MIN_VALUE marks an offset as unset; it is the smallest positive float, not a negative
     * one, so a real offset of 0 still counts as set. Only the first matching branch runs.
     */
    public void setContentOffset(GridViewModel model){
        if (model.isVertical() && model.offsetY != Float.MIN_VALUE) {
            final GridViewModel m = model;
            // Posted so the scroll runs later on the UI thread, after this call returns.
            // scrollToPositionWithOffset(0, -offset) places item 0 that many pixels before the
            // start edge, the same as having scrolled by offset; for example allOffsetY 200 puts
            // item 0 200 px above the top. The tracker is set first so it matches the restored
            // position.
            this.post(new Runnable() {
                @Override
                public void run() {
                    allOffsetY = DisplayUtils.dip2px(getContext(), m.offsetY);
                    ((StaggeredGridLayoutManager) getInnerView().getLayoutManager()).scrollToPositionWithOffset(0, allOffsetY * -1);
                }
            });
        } else if (model.isHorizontal() && model.offsetX != Float.MIN_VALUE) {
            final GridViewModel m2 = model;
            this.post(new Runnable() {
                @Override
                public void run() {
                    allOffsetX = DisplayUtils.dip2px(getContext(), m2.offsetX);
                    ((StaggeredGridLayoutManager) getInnerView().getLayoutManager()).scrollToPositionWithOffset(0, allOffsetX * -1);
                }
            });
        } else if (model.isCircleMenu() && model.offsetX != Float.MIN_VALUE) {
            // Not posted: the path manager is scrolled by the difference between model.offsetX and
            // its current getOffset(), converted with dip2px, so the move is relative to where it
            // already is rather than from zero.
            PathLayoutManager pathLayoutManager = (PathLayoutManager) getInnerView().getLayoutManager();
            float offset = pathLayoutManager.getOffset();
            pathLayoutManager.scrollBy((float) DisplayUtils.dip2px(getContext(), model.offsetX - offset));
        }
    }

    /**
     * Drops the item animator so item changes apply without animation. Flow models get a
     * StaggeredGridLayoutManager with one span per column; every other model is laid out along an
     * arc by PathLayoutManager.
     */
    public void setupLayoutManager(final RecyclerView recyclerView, GridViewModel model) {
        recyclerView.setItemAnimator(null);
        if (model.isFlow()) {
            int orientation = model.isVertical() ? StaggeredGridLayoutManager.VERTICAL : StaggeredGridLayoutManager.HORIZONTAL;
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(model.flowConfig.columns, orientation) {
                @Override
                public int computeVerticalScrollOffset(RecyclerView.State state) {
                    // Picks the smallest non-negative position among the spans' first completely
                    // visible items, skipping -1 from spans with none; it stays -1 only when every
                    // span reports -1. Example: [-1, 3, 2] goes -1, then 3, then 2.
                    int[] firstVisisbleItems = findFirstCompletelyVisibleItemPositions(null);
                    int firstVisisbleItem = firstVisisbleItems[0];
                    for (int index : firstVisisbleItems) {
                        firstVisisbleItem = firstVisisbleItem >= 0 && (index >= firstVisisbleItem || index < 0) ? firstVisisbleItem : index;
                    }

                    // When isRefreshEnable() is true the offset starts from the RecyclerView's own
                    // scrollY; once item 0 is no longer first, the header height from cachedItems
                    // key 0 is added and the result is raised to at least allOffsetY, so it never
                    // falls below the tracked scroll.
                    if (PicassoGridView.this.isRefreshEnable() && firstVisisbleItem != -1) {
                        PicassoModel headerModel = PicassoGridView.this.getCachedItems().get(0);
                        int originY = recyclerView.getScrollY();
                        if (firstVisisbleItem != 0) {
                            if (headerModel != null && !headerModel.isNull()) {
                                originY += headerModel.getViewParams().height;
                            }
                            originY = originY <= PicassoGridView.this.allOffsetY ? PicassoGridView.this.allOffsetY : originY;
                        }
                        return originY;
                    } else {
                        return super.computeVerticalScrollOffset(state);
                    }
                }

                @Override
                public boolean canScrollHorizontally() {
                    // Read on every scroll attempt, so setScrollEnabled takes effect at once
                    // without rebuilding this manager.
                    return scrollEnabled && super.canScrollHorizontally();
                }

                @Override
                public boolean canScrollVertically() {
                    return scrollEnabled && super.canScrollVertically();
                }


                @Override
                public void onScrollStateChanged(int state) {
                    // Any exception from the base handling is caught and dropped so it does not
                    // reach the RecyclerView.
                    try {
                        super.onScrollStateChanged(state);
                    } catch (Exception ignored) {}
                }
            };
            recyclerView.setLayoutManager(layoutManager);
        } else {
            // Arc geometry: the view size in dp becomes pixels, sectionConfig.spacing becomes the
            // radius in pixels, and sectionConfig.width and height are used as start and end
            // angles in degrees.
            int width = PicassoUtils.dip2px(getContext(), model.width) ;
            int height = PicassoUtils.dip2px(getContext(), model.height);
            float radius = PicassoUtils.dip2px(getContext(), model.sectionConfig.spacing);
            int start = model.sectionConfig.width;
            int end = model.sectionConfig.height;
            int spanCount = model.sectionConfig.spanCount;

            Path path = new Path();
            // The circle is centered at the horizontal middle of the bottom edge; sweeping from
            // 180 degrees (the leftmost point) by a positive angle goes clockwise, up over the
            // top, because Android's y axis points down.
            RectF rect = new RectF(width / 2 - radius, height - radius, width / 2 + radius, height + radius);
            path.addArc(rect, 180 + start, end - start);

            PathMeasure measure = new PathMeasure(path, false);
            int gap = 0;
            // gap is the arc length between neighbours when spanCount items run end to end along
            // the arc; the length is truncated to an int before the integer division. With
            // spanCount of 1 or less the whole length is used, avoiding a divide by zero.
            if (spanCount > 1) {
                gap = (int) measure.getLength() / (spanCount - 1);
            } else {
                gap = (int) measure.getLength();
            }
            // Converts gap back to degrees, since one degree of arc has length pi*r/180. Example:
            // radius 100 px, angles 0 to 180, spanCount 5: length 314, gap 78, angleGap about
            // 44.7.
            float angleGap = (float) (gap/ (Math.PI * radius)*180);
            Path path2 = new Path();
            RectF rect2 = new RectF(width / 2 - radius, height - radius, width / 2 + radius, height + radius);
            // The path handed to the manager extends the arc by one gap at each end; in the
            // example it starts near 135.3 degrees and sweeps about 269.4.
            path2.addArc(rect2, 180 + start - angleGap, end - start + 2 * angleGap);

            PathLayoutManager pathLayoutManager = new PathLayoutManager(path2, gap, 0);
            pathLayoutManager.setBounded(!model.sectionConfig.fullSpan);
            pathLayoutManager.setScrollMode(0);
            recyclerView.setLayoutManager(pathLayoutManager);
        }
    }

    /**
     * One-shot listener: when scrolling stops (state 0 is RecyclerView's idle state) with the
     * first visible position at 1 or less, it refreshes every item through the adapter and
     * unregisters itself.
     */
    private RecyclerView.OnScrollListener staggeredScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == 0 && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = ((StaggeredGridLayoutManager) PicassoGridView.this.getInnerView().getLayoutManager());
                int[] lastVisibleItemPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
                int lastVisibleItemPosition = lastVisibleItemPositions[0];
                // Plain minimum over the spans' first visible positions, so a -1 from a span with
                // no visible item also passes the <= 1 check.
                for (int index : lastVisibleItemPositions) {
                    lastVisibleItemPosition = index < lastVisibleItemPosition ? index: lastVisibleItemPosition;
                }

                if (lastVisibleItemPosition <= 1) {
                    if (PicassoGridView.this.getInnerView().getAdapter() instanceof PicassoGridViewAdapter) {
                        ((PicassoGridViewAdapter) PicassoGridView.this.getInnerView().getAdapter()).refreshAll();
                    }
                    // Removing itself inside its own callback means it fires at most once per
                    // attachLoadListener call.
                    recyclerView.removeOnScrollListener(staggeredScrollListener);
                }
            }
        }
    };

    /**
     * Registers the refresh listener only if pull-down, load-more or notify is on; removing first
     * keeps it from being added twice. The flags are read only here, so set them before calling.
     */
    public void attachLoadListener() {
        if (staggeredScrollListener != null && (pullDown || loadMore || needNotify)) {
            getInnerView().removeOnScrollListener(staggeredScrollListener);
            getInnerView().addOnScrollListener(staggeredScrollListener);
        }
    }

    @Override
    @Keep
    public RecyclerView setInnerView(Context context) {
        // A new inner view starts at scroll position zero, so the tracked offsets are reset with
        // it. Children are not clipped, letting them draw past their bounds, and focus goes to the
        // list itself only when no descendant takes it.
        RecyclerView view = new RecyclerView(context);
        view.setNestedScrollingEnabled(true);
        resetOffset();
        view.setClipChildren(false);
        view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        return view;
    }

    @Override
    public WeakReference<View> getXpbInnerView() {
        // A new weak reference on each call, so callers holding it do not keep the inner view
        // alive.
        return new WeakReference<View>(getInnerView());
    }

    @Override
    public int getXPBinderScrollX() {
        // Pixel offset summed by the scroll listener, not the view's own scrollX.
        return allOffsetX;
    }

    @Override
    public int getXPBinderScrollY() {
        return allOffsetY;
    }

    public void resetOffset() {
        allOffsetX = 0;
        allOffsetY = 0;
    }

    private OnLoadMoreListener onLoadMoreListener;

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return this.onLoadMoreListener;
    }

    /**
     * loadMore, pullDown and needNotify only gate attachLoadListener; changing them later does not
     * detach a listener already added.
     */
    private boolean loadMore;

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    private boolean pullDown;
    public void setPullDown(boolean pullDown) {
        this.pullDown = pullDown;
    }


    /**
     * Running scroll offsets in pixels, written by the scroll listener, setContentOffset and the
     * setters; only the listener clamps them at zero.
     */
    private int allOffsetX = 0;
    private int allOffsetY = 0;

    public int getAllOffsetX() {
        return allOffsetX;
    }

    public void setAllOffsetX(int allOffsetX){
        this.allOffsetX = allOffsetX;
    }

    public int getAllOffsetY() {
        return allOffsetY;
    }

    public void setAllOffsetY(int allOffsetY){
        this.allOffsetY = allOffsetY;
    }


    private boolean needNotify;

    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }

    /**
     * Returns {first, last}: the minimum of the spans' first visible positions and the maximum of
     * their last. A path manager returns its own pair; any other manager leaves {0, 0}.
     */
    public int[] getVisibleItems() {
        int[] firstAndLastVisibleItems = new int[2];
          if (getInnerView().getLayoutManager() instanceof StaggeredGridLayoutManager) {
              StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) this.getInnerView()
                      .getLayoutManager();
              int[] firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(null);
              int[] lastVisiblePositions = layoutManager.findLastVisibleItemPositions(null);
              int firstIndex = firstVisiblePositions[0];
              int lastIndex = lastVisiblePositions[0];
              for (int index : firstVisiblePositions) {
                  firstIndex = index >= firstIndex ? firstIndex : index;
              }

              for (int index : lastVisiblePositions) {
                  lastIndex = lastIndex >= index ? lastIndex : index;
              }

              firstAndLastVisibleItems[0] = firstIndex;
              firstAndLastVisibleItems[1] = lastIndex;
          } else if (getInnerView().getLayoutManager() instanceof PathLayoutManager) {
              firstAndLastVisibleItems = ((PathLayoutManager) this.getInnerView().getLayoutManager()).getVisibleItems();
          }
          return firstAndLastVisibleItems;
      }

      /**
       * The first-position loop skips negative entries, so [-1, 4, 2] yields 2, and -1 is kept
       * only if every span reports -1. A path manager returns the same pair as getVisibleItems.
       */
      public int[] getCompletelyVisibleItems() {
          int[] firstAndLastItems = new int[2];
          if (getInnerView().getLayoutManager() instanceof StaggeredGridLayoutManager) {
              StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) this.getInnerView()
                      .getLayoutManager();
              int[] firstVisiblePositions = layoutManager.findFirstCompletelyVisibleItemPositions(null);
              int[] lastVisiblePositions = layoutManager.findLastCompletelyVisibleItemPositions(null);
              int firstIndex = firstVisiblePositions[0];
              int lastIndex = lastVisiblePositions[0];
              for (int index : firstVisiblePositions) {
                  firstIndex = firstIndex < 0 || index < firstIndex && index >= 0 ? index: firstIndex;
              }

              for (int index : lastVisiblePositions) {
                  lastIndex = index >= lastIndex ? index: lastIndex;
              }

              firstAndLastItems[0] = firstIndex;
              firstAndLastItems[1] = lastIndex;
          } else if (getInnerView().getLayoutManager() instanceof PathLayoutManager) {
              firstAndLastItems = ((PathLayoutManager) this.getInnerView().getLayoutManager()).getVisibleItems();
          }
          return firstAndLastItems;
      }

    /**
     * Adds outer padding around the grid and a gap between rows, or columns when horizontal, from
     * StaggeredGridLayoutManager span data; other layout managers get no offsets. All values are
     * dp converted with the global context.
     */
    class GridItemDecoration extends RecyclerView.ItemDecoration {
        private GridStyle.Padding spacing;
        private boolean vertical;
        private int gap;

        public GridItemDecoration(GridStyle.Padding spacing, boolean vertical, int gap) {
            this.spacing = spacing;
            this.vertical = vertical;
            this.gap = gap;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams
                    && parent.getLayoutManager() instanceof StaggeredGridLayoutManager
                    && spacing != null) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
                int spanIndex = lp.getSpanIndex();
                int index = lp.getViewLayoutPosition();
                int size = parent.getAdapter().getItemCount();
                // The first span gets left padding and the last span right padding; with a single
                // span only the left is applied, because of the else-if.
                if (this.vertical) {
                    if (spanIndex == 0) {
                        outRect.left = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.spacing.left);
                    } else if (spanIndex == spanCount -1) {
                        outRect.right = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.spacing.right);
                    }

                    if (!lp.isFullSpan()) {
                        // Rows are counted by position: positions below spanCount form the first
                        // row and get top padding plus the gap. The last row is ceil(size /
                        // spanCount) - 1; with size 7 and spanCount 3, position 6 gets bottom
                        // padding and positions 3 to 5 the gap.
                        if (index < spanCount) {
                            outRect.top = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.spacing.top);
                            outRect.bottom = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.gap);
                        } else {
                            if (index / spanCount == size / spanCount
                                    + (size % spanCount > 0 ? 1 : 0) - 1) {
                                outRect.bottom = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.spacing.bottom);
                            } else {
                                outRect.bottom = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.gap);
                            }
                        }
                    } else {
                        // Full-span items cross every column, so only the first item gets top
                        // padding and the last item bottom padding; other sides stay at the zero
                        // RecyclerView passes in.
                        if (index == 0) {
                            outRect.top = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.spacing.top);
                        } else if (index ==size - 1) {
                            outRect.bottom = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.spacing.bottom);
                        }
                    }
                } else {
                    // Mirrors the vertical case with axes swapped: spans run top to bottom and the
                    // gap goes to the right of each item.
                    if (spanIndex == 0) {
                        outRect.top = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.spacing.top);
                    } else if (spanIndex == spanCount -1) {
                        outRect.bottom = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.spacing.bottom);
                    }

                    if (!lp.isFullSpan()) {
                        if (index < spanCount) {
                            outRect.left = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.spacing.left);
                            outRect.right = PicassoUtils.dip2px(PicassoEnvironment.globalContext, gap);
                        } else {
                            if (index / spanCount == size / spanCount
                                    + (size % spanCount > 0 ? 1 : 0) - 1) {
                                outRect.right = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.spacing.right);
                            } else {
                                outRect.right = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.gap);
                            }
                        }
                    } else {
                        if (index == 0) {
                            outRect.left = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.spacing.left);
                        } else if (index ==size - 1) {
                            outRect.right = PicassoUtils.dip2px(PicassoEnvironment.globalContext, this.spacing.right);
                        }
                    }

                }
            }
        }
    }

    /**
     * Read by the staggered layout manager's canScrollHorizontally and canScrollVertically on each
     * call.
     */
    private boolean scrollEnabled = true;

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
