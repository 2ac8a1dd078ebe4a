/*
 * Wraps a ListView (layout type 1) or a HeaderFooterRecyclerView (layout type 2) in a
 * pull-to-refresh view and adds paging to it. An internal scroll listener tracks the furthest item
 * position reached. It fires the load-more callback when scrolling reaches the bottom (mode 0) or
 * the top (mode 1). A loading or failed indicator view is shown as a footer or header.
 * setHeaderProvider and setLoadMoreListener should be called before setupFooter, because
 * setupFooter builds the views. setupFooter must run before showLoading, hideLoading or
 * showFailed, since they all use footerView, which it creates. The scroll listeners and the
 * show/hide methods share the loading flag and the position fields.
 */
package com.sankuai.meituan.page;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sankuai.android.spawn.base.PointsLoopView;

/**
 * page viewController
 * 封装 listView | RecyclerView 的操作
 */
public class PagedViewController {

    private Context context;
    /**
     * Set only when layoutType is 1; getListView looks up the ListView inside it by
     * android.R.id.list.
     */
    private com.handmark.pulltorefresh.library.c pullListView;
    private com.handmark.pulltorefresh.library.PullToRefreshRecyclerView pullRecyclerView;
    /**
     * The list that the RecyclerView branch works on; when pulling is used it is found by
     * android.R.id.list inside pullRecyclerView.
     */
    private com.handmark.pulltorefresh.library.view.HeaderFooterRecyclerView recyclerView;
    /**
     * The indicator view added by showLoading; it shows the loading text with a looping animation,
     * or the failed text, and a click on it retries only after showFailed has enabled it.
     */
    private PointsLoopView footerView;
    /**
     * Only reset() writes it here, setting it back to 0.
     */
    protected int pageIndex;
    // 是否正在拉取
    private boolean loading;
    // 加载失败时显示的文字
    private String failedText;
    private String loadingText;
    // 0: 底部加载, 1: 顶部加载, 2: 不自动加载
    private int mode = 0;
    /**
     * Furthest data position seen so far, not counting header and footer views; -1 means nothing
     * has been scrolled yet.
     */
    protected int maxPosition = -1;
    /**
     * Data position of the current viewport's end, which updateLoadedPosition copies into
     * maxPosition.
     */
    protected int currentPosition = -1;
    /**
     * Last first-visible position handled in mode 1; a repeat of the same value is ignored so a
     * load fires once per position.
     */
    protected int firstVisible;
    /**
     * Last visible end (first + count) handled in mode 0, used the same way to drop repeated
     * scroll events.
     */
    protected int lastVisibleEnd;
    private boolean autoLoadEnabled = true;

    /**
     * Outside listener that PageScrollListener forwards every event to before its own work.
     */
    private AbsListView.OnScrollListener scrollListener;
    private AbsListView.OnScrollListener internalScrollListener;
    private ScrollLoadable loadMoreListener;
    // 1: ListView, 2: RecyclerView
    protected int layoutType = 1;
    private HeaderProvider headerProvider;
    private RecyclerView.OnScrollListener recyclerScrollListener;

    /**
     * Any layoutType other than 1 or 2 is ignored, and the field keeps its default of 1
     * (ListView).
     */
    public PagedViewController(Context context, int layoutType) {
        this.context = context;
        if (layoutType == 1 || layoutType == 2) {
            this.layoutType = layoutType;
        }
    }

    public void setLoadMoreListener(ScrollLoadable scrollLoadable) {
        loadMoreListener = scrollLoadable;
    }

    /**
     * With refreshable true, mode 1 maps to PULL_UP_TO_REFRESH and mode 0 to PULL_DOWN_TO_REFRESH,
     * while mode 2 leaves the wrapper's own default mode. For layoutType 1, a view from
     * headerProvider must be of type c, or the cast throws ClassCastException.
     */
    public void setupFooter(int mode, boolean refreshable) {
        this.mode = mode;
        if (layoutType == 1) {
            pullListView = (com.handmark.pulltorefresh.library.c) createRefreshView();
            if (!refreshable) {
                pullListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
            } else if (mode == 1) {
                pullListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
            } else if (mode == 0) {
                pullListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            }
            internalScrollListener = new PageScrollListener();
            // Installing the internal listener here is what drives position tracking and
            // auto-loading for the ListView.
            getListView().setOnScrollListener(internalScrollListener);
        } else if (layoutType == 2) {
            View createRecyclerRefreshView = createRecyclerRefreshView();
            if (refreshable) {
                pullRecyclerView = (com.handmark.pulltorefresh.library.PullToRefreshRecyclerView) createRecyclerRefreshView;
                if (mode == 1) {
                    pullRecyclerView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                } else if (mode == 0) {
                    pullRecyclerView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                }
                // For the recycler branch, the list must carry the id android.R.id.list inside the
                // wrapper, or recyclerView ends up null.
                recyclerView = (com.handmark.pulltorefresh.library.view.HeaderFooterRecyclerView) pullRecyclerView.findViewById(android.R.id.list);
            } else if (createRecyclerRefreshView instanceof com.handmark.pulltorefresh.library.PullToRefreshRecyclerView) {
                // When not refreshable, a pull wrapper is kept with pulling off, as for the ListView,
                // and the list inside it is used.
                pullRecyclerView = (com.handmark.pulltorefresh.library.PullToRefreshRecyclerView) createRecyclerRefreshView;
                pullRecyclerView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
                recyclerView = (com.handmark.pulltorefresh.library.view.HeaderFooterRecyclerView) pullRecyclerView.findViewById(android.R.id.list);
            } else {
                // Any other created view is used directly as the list, and pullRecyclerView stays
                // null.
                recyclerView = (com.handmark.pulltorefresh.library.view.HeaderFooterRecyclerView) createRecyclerRefreshView;
            }
            // The listener keeps its own reference to recyclerView as it is right now, for reading
            // the layout manager and the header and footer counts.
            PageRecyclerScrollListener scrollListener = new PageRecyclerScrollListener(recyclerView);
            getRecyclerView().addOnScrollListener(scrollListener);
        }
        // The parent is passed only so the view gets fitting layout params; attachToRoot is false,
        // so it only appears in the list once showLoading adds it.
        footerView = (PointsLoopView) LayoutInflater.from(context)
                .inflate(R.layout.list_footer_more, layoutType == 1 ? getListView() : getRecyclerView(), false);
        // Disabled until showFailed, so taps while loading do nothing.
        footerView.setEnabled(false);
        // Retry on tap: calls onLoadMore again, puts back the loading text (loadingText, or the
        // default string when empty), restarts the loop and disables the view again so one failure
        // allows one retry.
        footerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                    if (TextUtils.isEmpty(loadingText)) {
                        footerView.setText(R.string.page_footer_loading);
                    } else {
                        footerView.setText(loadingText);
                    }
                    footerView.restartLoop();
                    footerView.setEnabled(false);
                }
            }
        });
    }

    public void setHeaderProvider(HeaderProvider provider) {
        headerProvider = provider;
    }

    /**
     * Uses the provider's view when a provider is set, or else a new pull list whose inner list
     * draws its selector on top.
     */
    public View createRefreshView() {
        View rst;
        if (headerProvider != null) {
            rst = headerProvider.createView();
        } else {
            com.handmark.pulltorefresh.library.c pullListView = new com.handmark.pulltorefresh.library.c(context);
            pullListView.getRefreshableView().setDrawSelectorOnTop(true);
            rst = pullListView;
        }
        return rst;
    }

    public View createRecyclerRefreshView() {
        View rst;
        if (headerProvider != null) {
            rst = headerProvider.createView();
        } else {
            rst = new com.handmark.pulltorefresh.library.PullToRefreshRecyclerView(context);
        }
        return rst;
    }

    public com.handmark.pulltorefresh.library.c getPullListView() {
        return pullListView;
    }

    public com.handmark.pulltorefresh.library.PullToRefreshRecyclerView getPullRecyclerView() {
        return pullRecyclerView;
    }

    /**
     * Clears the paging state for a fresh first page; lastVisibleEnd and firstVisible are kept.
     */
    public void reset() {
        pageIndex = 0;
        maxPosition = -1;
        currentPosition = -1;
        autoLoadEnabled = true;
    }

    /**
     * The loading flag keeps the indicator from being added twice; hideLoading clears it. In mode
     * 0 the indicator becomes a footer, in mode 1 a header, and in mode 2 it is not added to the
     * list at all.
     */
    public void showLoading() {
        if (loading) {
            return;
        }
        footerView.setText(R.string.page_footer_loading);
        loading = true;
        footerView.startLoop();
        if (layoutType == 1) {
            if (mode == 0) {
                getListView().addFooterView(footerView, null, false);
            }
            if (mode == 1) {
                getListView().addHeaderView(footerView, null, false);
            }
        } else if (layoutType == 2) {
            com.handmark.pulltorefresh.library.view.HeaderFooterRecyclerView recyclerView = getRecyclerView();
            if (recyclerView != null) {
                if (mode == 0) {
                    // The RecyclerView keeps extra views under a string key; hideLoading removes
                    // by this same key, so the two strings must match.
                    recyclerView.addFooterView("PagedViewController-loading-view", footerView);
                }
                if (mode == 1) {
                    recyclerView.addHeaderView("PagedViewController-loading-view", footerView);
                }
            }
        }
    }

    /**
     * Not guarded by the loading flag, so it stops the loop and removes the view whether or not
     * showLoading ran before.
     */
    public void hideLoading() {
        loading = false;
        footerView.stopLoop();
        if (layoutType == 1) {
            if (mode == 0) {
                getListView().removeFooterView(footerView);
            }
            if (mode == 1) {
                getListView().removeHeaderView(footerView);
            }
        } else if (layoutType == 2) {
            com.handmark.pulltorefresh.library.view.HeaderFooterRecyclerView recyclerView = getRecyclerView();
            if (recyclerView != null) {
                if (mode == 0) {
                    recyclerView.removeFooterView("PagedViewController-loading-view");
                }
                if (mode == 1) {
                    recyclerView.removeHeaderView("PagedViewController-loading-view");
                }
            }
        }
    }

    /**
     * Dereferences pullListView, so it works only for layoutType 1 between setupFooter and
     * release.
     */
    public ListView getListView() {
        return (ListView) pullListView.findViewById(android.R.id.list);
    }

    public com.handmark.pulltorefresh.library.view.HeaderFooterRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Uses failedText, or the default failed string when failedText is empty. Stops the loop and
     * enables the view so a tap can retry the load.
     */
    public void showFailed() {
        if (TextUtils.isEmpty(failedText)) {
            footerView.setText(R.string.page_footer_failed);
        } else {
            footerView.setText(failedText);
        }
        footerView.stopLoop();
        footerView.setEnabled(true);
    }

    public int getLoadedPosition() {
        return maxPosition;
    }

    /**
     * Lets the furthest-seen mark fall back to the current viewport end, for example from 40 down
     * to 25 after the list scrolls back.
     */
    public void updateLoadedPosition() {
        maxPosition = currentPosition;
    }

    /**
     * The loop is stopped before the reference is dropped so its animation does not keep running.
     */
    public void release() {
        pullListView = null;
        footerView.stopLoop();
        footerView = null;
    }

    private class PageScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Worked example: 22 rows with 1 header and 1 footer. A view showing 8 rows from row
            // 10 ends at 18, which is not past 21, so the mark becomes 18 - 1 = 17 if it was
            // lower. A view showing rows 14 to 21 ends at 22, which is past 21, so both positions
            // become 22 - 1 - 1 = 20.
            ListView listView = getListView();
            if (listView != null) {
                if (firstVisibleItem + visibleItemCount > totalItemCount - listView.getFooterViewsCount()) {
                    maxPosition = totalItemCount - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
                    currentPosition = maxPosition;
                } else if (firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount() > maxPosition) {
                    maxPosition = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount();
                    currentPosition = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount();
                } else {
                    currentPosition = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount();
                }
            }
            if (mode == 2) {
                return;
            }
            // ListView fires onScroll often for the same frame, so only a changed end (mode 0) or
            // a changed first row (mode 1) goes on to the load check.
            if (mode == 0 && lastVisibleEnd == firstVisibleItem + visibleItemCount) {
                return;
            }
            if (mode == 1 && firstVisible == firstVisibleItem) {
                return;
            }
            lastVisibleEnd = firstVisibleItem + visibleItemCount;
            firstVisible = firstVisibleItem;
            // Bottom load: for example 20 rows, with first row 12 and 8 visible, gives an end of
            // 20 >= 20, so the next page is asked for. The footer that showLoading adds raises the
            // total, so once it is visible and counted it takes part in this check.
            boolean loadOnBottom = mode == 0 && visibleItemCount > 0 && lastVisibleEnd >= totalItemCount;
            // During loading in mode 1, the indicator header can take position 0, so position 1
            // also counts as the top.
            boolean loadOnTop = mode == 1 && visibleItemCount > 0 && firstVisible <= (loading ? 1 : 0);
            if (autoLoadEnabled && (loadOnBottom || loadOnTop)) {
                // The callback comes first, then the indicator is set to loading text with a
                // restarted loop and disabled, the same way a tap does it.
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                    if (TextUtils.isEmpty(loadingText)) {
                        footerView.setText(R.string.page_footer_loading);
                    } else {
                        footerView.setText(loadingText);
                    }
                    footerView.restartLoop();
                    footerView.setEnabled(false);
                }
            }
        }
    }

    /**
     * Same tracking and load rules as PageScrollListener, with the visible range read from the
     * RecyclerView's LinearLayoutManager.
     */
    private class PageRecyclerScrollListener extends RecyclerView.OnScrollListener {
        private com.handmark.pulltorefresh.library.view.HeaderFooterRecyclerView pullView;

        public PageRecyclerScrollListener(com.handmark.pulltorefresh.library.view.HeaderFooterRecyclerView pullView) {
            this.pullView = pullView;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (recyclerScrollListener != null) {
                recyclerScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerScrollListener != null) {
                recyclerScrollListener.onScrolled(recyclerView, dx, dy);
            }
            // With no LinearLayoutManager, the events are still forwarded but no tracking or
            // loading happens.
            LinearLayoutManager layoutManager = pullView.getLinearLayoutManager();
            if (layoutManager != null) {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The count is derived from the first and last visible positions: from 4 to 11
                // gives 11 - 4 + 1 = 8, the same count as ListView's visibleItemCount.
                int visibleItemCount =
                        layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;
                int totalItemCount = layoutManager.getItemCount();

                // Header and footer counts come from the HeaderFooterRecyclerView, so the
                // positions stored are data positions, as in the ListView case.
                if (firstVisibleItemPosition + visibleItemCount > totalItemCount - pullView.getFooterViewsCount()) {
                    maxPosition = totalItemCount - pullView.getFooterViewsCount() - pullView.getHeaderViewsCount();
                    currentPosition = maxPosition;
                } else if (firstVisibleItemPosition + visibleItemCount - pullView.getHeaderViewsCount() > maxPosition) {
                    maxPosition = firstVisibleItemPosition + visibleItemCount - pullView.getHeaderViewsCount();
                    currentPosition = firstVisibleItemPosition + visibleItemCount - pullView.getHeaderViewsCount();
                } else {
                    currentPosition = firstVisibleItemPosition + visibleItemCount - pullView.getHeaderViewsCount();
                }

                if (mode == 2) {
                    return;
                }
                // RecyclerView reports every scroll delta, so these checks let a load fire once
                // per new edge position, not once per pixel moved.
                if (mode == 0 && lastVisibleEnd == firstVisibleItemPosition + visibleItemCount) {
                    return;
                }
                if (mode == 1 && firstVisible == firstVisibleItemPosition) {
                    return;
                }

                lastVisibleEnd = firstVisibleItemPosition + visibleItemCount;
                firstVisible = firstVisibleItemPosition;
                boolean loadOnBottom = mode == 0 && visibleItemCount > 0 && lastVisibleEnd >= totalItemCount;
                boolean loadOnTop = mode == 1 && visibleItemCount > 0 && firstVisible <= (loading ? 1 : 0);
                if (autoLoadEnabled && (loadOnBottom || loadOnTop)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                        if (TextUtils.isEmpty(loadingText)) {
                            footerView.setText(R.string.page_footer_loading);
                        } else {
                            footerView.setText(loadingText);
                        }
                        footerView.restartLoop();
                        footerView.setEnabled(false);
                    }
                }
            }
        }
    }
}
