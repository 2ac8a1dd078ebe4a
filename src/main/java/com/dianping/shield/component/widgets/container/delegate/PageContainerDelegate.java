/*
 * Binds a host view group to listeners and settings stored on this delegate. The host is either a
 * GCPullToRefreshRecyclerView wrapping a PageContainerRecyclerView, or a bare
 * PageContainerRecyclerView. setupView picks a branch by host type, pushes the stored values into
 * the recycler view, and installs dispatchers that fan each first-item scroll and content-offset
 * callback out to the listener lists and the pull listener. The dispatchers read the fields at
 * callback time, so a listener added after setupView is still reached. Several setters also apply
 * their value at once when the host is a PageContainerRecyclerView. The auto offset goes both to
 * the layout manager and to the recycler view.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.DensityUtils;
import com.dianping.agentsdk.pagecontainer.AutoOffsetProvider;
import com.dianping.agentsdk.pagecontainer.FirstItemScrollListener;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.component.widgets.PullListener;
import com.dianping.shield.component.widgets.listener.ContentOffsetListener;
import com.dianping.shield.component.widgets.listener.HeightAnimListener;
import com.dianping.shield.component.widgets.container.ContainerHost;
import com.dianping.shield.layoutmanager.TopLinearLayoutManager;
import com.dianping.voyager.widgets.container.GCPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PageContainerDelegate extends HostDelegate<ViewGroup> implements AutoOffsetProvider {
    /**
     * Last value given to setAutoOffset; setupView reapplies it, so an offset set before the host
     * was ready still reaches it.
     */
    private int autoOffset;

    private RecyclerView.LayoutManager layoutManager;

    /**
     * May be null; every dispatcher checks for null before iterating, and null entries are
     * skipped.
     */
    private List<FirstItemScrollListener> firstItemScrollListeners;
    private PageContainerRecyclerView.OnScrollChangedListener scrollChangedListener;
    private int backgroundColor;
    /**
     * Created lazily by addContentOffsetListener; duplicates are allowed and each entry is called
     * in insertion order.
     */
    private List<ContentOffsetListener> contentOffsetListeners;
    private PullListener pullListener;
    /**
     * Defaults to PULL_UP_TO_REFRESH, which for a bare host means extra pull is enabled and offset
     * change with disabled scroll is off.
     */
    private ContainerHost.PullMode pullMode = ContainerHost.PullMode.PULL_UP_TO_REFRESH;
    private PageContainerRecyclerView.ContentScrollListener contentScrollListener;
    private HeightAnimListener heightAnimListener;
    /**
     * Zero counts as unset: setupView applies the inset only when it is non-zero.
     */
    private int contentInset;
    private View refreshView;
    private PageContainerRecyclerView.ExtraFirstItemListener extraFirstItemListener;

    public PageContainerDelegate(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        // Wrapper branch. Scroll-changed events are forwarded through a wrapper that reads
        // scrollChangedListener when each event arrives.
        if (getHost() instanceof GCPullToRefreshRecyclerView) {
            ((GCPullToRefreshRecyclerView) getHost()).setOnScrollChangedListener(new GCPullToRefreshRecyclerView.OnScrollChangedListener() {
                @Override
                public void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollChangedListener != null) {
                        scrollChangedListener.onScroll(scrollX, scrollY, oldScrollX, oldScrollY);
                    }
                }
            });
            PageContainerRecyclerView pageContainerRecyclerView = null;

            // The inner view is found through getRefreshableView; if it is not a
            // PageContainerRecyclerView, only the scroll-changed forwarding above is installed.
            if (getHost() instanceof GCPullToRefreshRecyclerView
                    && ((GCPullToRefreshRecyclerView) getHost()).getRefreshableView() instanceof PageContainerRecyclerView) {
                pageContainerRecyclerView = (PageContainerRecyclerView) ((GCPullToRefreshRecyclerView) getHost()).getRefreshableView();
            } else if (getHost() instanceof PageContainerRecyclerView) {
                pageContainerRecyclerView = (PageContainerRecyclerView) getHost();
            }
            if (pageContainerRecyclerView != null) {
                // Applied only when non-null, so setupView never replaces a listener already on
                // the view with null.
                if (contentScrollListener != null) {
                    pageContainerRecyclerView.setContentScrollListener(contentScrollListener);
                }

                pageContainerRecyclerView.setFirstItemScrollListener(new FirstItemScrollListener() {
                    @Override
                    public void onFirstItemScroll(int totalScrollY, int currentScrollY, boolean contentScrollToTop) {
                        if (firstItemScrollListeners != null) {
                            for (FirstItemScrollListener listener : firstItemScrollListeners) {
                                if (listener != null) {
                                    listener.onFirstItemScroll(totalScrollY, currentScrollY, contentScrollToTop);
                                }
                            }
                        }

                        if (pullListener != null) {
                            // The pull listener receives the negated total, for example
                            // totalScrollY 120 becomes onPullOffset(-120, ...).
                            pullListener.onPullOffset(-totalScrollY, currentScrollY, contentScrollToTop);
                        }
                    }
                });

                // In this branch, offset changes reach only the listener list; the pull listener
                // is fed from first-item scroll instead.
                pageContainerRecyclerView.setContentOffsetListener(new ContentOffsetListener() {
                    @Override
                    public void onOffsetChanged(int totalOffset, int offsetDiff) {
                        if (contentOffsetListeners != null) {
                            for (ContentOffsetListener listener : contentOffsetListeners) {
                                if (listener != null) {
                                    listener.onOffsetChanged(totalOffset, offsetDiff);
                                }
                            }
                        }
                    }
                });

            }
        } else if (getHost() instanceof PageContainerRecyclerView) {
            // Bare-host branch. Any mode other than DISABLED enables extra pull. The check below
            // then runs in order: for DISABLED_NUM_CHANGE, enableExtraPull has already been
            // called, but the pull-extra flag ends up false.
            if (pullMode == ContainerHost.PullMode.DISABLED) {
                ((PageContainerRecyclerView) getHost()).setPullExtraEnable(false);
                ((PageContainerRecyclerView) getHost()).disableExtraPull();
            } else {
                ((PageContainerRecyclerView) getHost()).setPullExtraEnable(true);
                ((PageContainerRecyclerView) getHost()).enableExtraPull();
            }
            // Only DISABLED_NUM_CHANGE turns on offset change with disabled scroll; every other
            // mode turns it off, so repeated setup leaves no stale flag.
            if (pullMode == ContainerHost.PullMode.DISABLED_NUM_CHANGE) {
                ((PageContainerRecyclerView) getHost()).setPullExtraEnable(false);
                ((PageContainerRecyclerView) getHost()).setOffsetChangeWithDisableScrollEnable(true);
            } else {
                ((PageContainerRecyclerView) getHost()).setOffsetChangeWithDisableScrollEnable(false);
            }
            ((PageContainerRecyclerView) getHost()).setFirstItemScrollListener(new FirstItemScrollListener() {
                @Override
                public void onFirstItemScroll(int totalScrollY, int currentScrollY, boolean contentScrollToTop) {
                    // Here first-item scroll goes only to the listener list; the pull listener
                    // gets progress from the offset dispatcher below.
                    if (firstItemScrollListeners != null) {
                        for (FirstItemScrollListener listener : firstItemScrollListeners) {
                            if (listener != null) {
                                listener.onFirstItemScroll(totalScrollY, currentScrollY, contentScrollToTop);
                            }
                        }
                    }
                }
            });
            ((PageContainerRecyclerView) getHost()).setOnScrollChangedListener(scrollChangedListener);
            ((PageContainerRecyclerView) getHost()).setContentOffsetListener(new ContentOffsetListener() {
                // The reverse of the wrapper branch: offset changes reach both the listener list
                // and the pull listener.
                @Override
                public void onOffsetChanged(int totalOffset, int offsetDiff) {
                    if (contentOffsetListeners != null) {
                        for (ContentOffsetListener listener : contentOffsetListeners) {
                            if (listener != null) {
                                listener.onOffsetChanged(totalOffset, offsetDiff);
                            }
                        }
                    }

                    if (pullListener != null) {
                        // Progress is offsetDiff measured against a threshold of 80 dp, converted
                        // through DensityUtils.dp2px from the current context on every callback.
                        pullListener.onPullProgress(offsetDiff, DensityUtils.dp2px(getContext(), 80.0F));
                    }
                }
            });
            // A zero inset is skipped, so setupView cannot reset an earlier inset back to 0.
            if (contentInset != 0) {
                ((PageContainerRecyclerView) getHost()).setContentInset(contentInset);
            }
            ((PageContainerRecyclerView) getHost()).setRefreshView(refreshView);
            // Optional listeners are installed only when set, unlike the refresh view above, which
            // is passed even when null.
            if (extraFirstItemListener != null) {
                ((PageContainerRecyclerView) getHost()).setExtraFirstItemListener(extraFirstItemListener);
            }
            if (contentScrollListener != null) {
                ((PageContainerRecyclerView) getHost()).setContentScrollListener(contentScrollListener);
            }
            if (heightAnimListener != null) {
                ((PageContainerRecyclerView) getHost()).setViewHeightChangedAnimListener(heightAnimListener);
            }
        }

        // Runs for every host type; applyAutoOffset ignores targets of non-matching types.
        applyAutoOffset(autoOffset);

        // Zero means unset, so a fully transparent colour is never applied here.
        if (backgroundColor != 0) {
            getRootView().setBackgroundColor(backgroundColor);
        }
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Only empties the list; the list object stays in place, so installed dispatchers keep reading
     * it.
     */
    public void clearFirstItemListeners() {
        if (firstItemScrollListeners != null) {
            firstItemScrollListeners.clear();
        }
    }

    /**
     * No null check and no de-duplication here; null entries are skipped at dispatch.
     */
    public void addContentOffsetListener(ContentOffsetListener contentOffsetListener) {
        if (contentOffsetListeners == null) {
            contentOffsetListeners = new ArrayList<>();
        }
        contentOffsetListeners.add(contentOffsetListener);
    }

    /**
     * Stored for setupView and applied at once on a bare host. With a wrapper host it is only
     * stored, because the wrapper branch of setupView never reads it.
     */
    public void setContentInset2(int contentInset) {
        this.contentInset = contentInset;
        if (getHost() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) getHost()).setContentInset(contentInset);
        }
    }

    /**
     * Not stored: it has no effect on a wrapper host and is not replayed by setupView.
     */
    public void setRefreshEnabled(boolean refreshEnabled) {
        if (getHost() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) getHost()).setRefreshEnabled(refreshEnabled);
        }
    }

    /**
     * Stored for replay and applied at once on a bare host; setupView passes it even when null.
     */
    public void setRefreshView2(View refreshView) {
        this.refreshView = refreshView;
        if (getHost() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) getHost()).setRefreshView(refreshView);
        }
    }

    /**
     * Read by the dispatchers at callback time, so it may be set before or after setupView.
     */
    public void setPullListener(PullListener pullListener) {
        this.pullListener = pullListener;
    }

    /**
     * A wrapper host always reports false.
     */
    public boolean isPulling() {
        if (getHost() instanceof PageContainerRecyclerView) {
            return ((PageContainerRecyclerView) getHost()).isPulling();
        }
        return false;
    }

    /**
     * Uses the same mapping as setupView's bare branch. With a wrapper host the mode is only
     * stored, and the wrapper branch of setupView ignores it.
     */
    public void setPullMode(ContainerHost.PullMode pullMode) {
        this.pullMode = pullMode;
        if (getHost() instanceof PageContainerRecyclerView) {
            if (pullMode == ContainerHost.PullMode.DISABLED) {
                ((PageContainerRecyclerView) getHost()).setPullExtraEnable(false);
                ((PageContainerRecyclerView) getHost()).disableExtraPull();
            } else {
                ((PageContainerRecyclerView) getHost()).setPullExtraEnable(true);
                ((PageContainerRecyclerView) getHost()).enableExtraPull();
            }
            if (pullMode == ContainerHost.PullMode.DISABLED_NUM_CHANGE) {
                ((PageContainerRecyclerView) getHost()).setPullExtraEnable(false);
                ((PageContainerRecyclerView) getHost()).setOffsetChangeWithDisableScrollEnable(true);
            } else {
                ((PageContainerRecyclerView) getHost()).setOffsetChangeWithDisableScrollEnable(false);
            }
        }
    }

    /**
     * The layout manager and the reachable recycler view can both receive the offset; each is
     * skipped if its type does not match.
     */
    private void applyAutoOffset(int autoOffset) {
        if (getLayoutManager() instanceof TopLinearLayoutManager) {
            ((TopLinearLayoutManager) getLayoutManager()).setAutoOffset(autoOffset);
        }
        if (getHost() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) getHost()).setAutoOffset(autoOffset);
        } else if (getHost() instanceof GCPullToRefreshRecyclerView
                && ((GCPullToRefreshRecyclerView) getHost()).getRefreshableView() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) ((GCPullToRefreshRecyclerView) getHost()).getRefreshableView()).setAutoOffset(autoOffset);
        }
    }

    @Override
    public void setAutoOffset(int offset) {
        autoOffset = offset;
        applyAutoOffset(autoOffset);
    }

    /**
     * Read from the view rather than the field, so this returns 0 when no
     * PageContainerRecyclerView is reachable, even after setAutoOffset.
     */
    @Override
    public int getAutoOffset() {
        if (getHost() instanceof PageContainerRecyclerView) {
            return ((PageContainerRecyclerView) getHost()).getAutoOffset();
        } else if (getHost() instanceof GCPullToRefreshRecyclerView
                && ((GCPullToRefreshRecyclerView) getHost()).getRefreshableView() instanceof PageContainerRecyclerView) {
            return ((PageContainerRecyclerView) ((GCPullToRefreshRecyclerView) getHost()).getRefreshableView()).getAutoOffset();
        }
        return 0;
    }
}
