/*
 * Wraps a vertical recycler view in the pull-to-refresh base widget and adds inline loading
 * layouts, one pull-down and one pull-up, that can stand in for the base class's own header and
 * footer layouts. When show-view-while-refreshing is on and the adapter has items,
 * setRefreshingInternal hides the base layout and shows and scrolls to the inline one. resetHeader
 * undoes that swap. Otherwise both methods fall through to the superclass. The readiness checks
 * look at the first or last laid-out child. Most styling setters write to both the base header
 * layout and headerLoadingView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PullToRefreshRecyclerView extends PullToRefreshBase {
    /**
     * Built in createRecyclerView. The refresh, reset and readiness methods all read it, so they
     * assume that method has run.
     */
    private com.handmark.pulltorefresh.library.view.HeaderFooterRecyclerView recyclerView;
    private com.handmark.pulltorefresh.library.internal.LoadingLayout headerLoadingView;
    /**
     * Wraps footerLoadingView and is protected, so subclasses can reach it.
     */
    protected FrameLayout footerContainer;
    private com.handmark.pulltorefresh.library.internal.LoadingLayout footerLoadingView;

    /**
     * The refreshable view comes from createRecyclerView, so a subclass can change how the list is
     * built by overriding that method.
     */
    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }
    public PullToRefreshRecyclerView(Context context) {
        super(context);
        // Leaves the list scrollable while a refresh is in progress.
        setDisableScrollingWhileRefreshing(false);
    }
    protected com.handmark.pulltorefresh.library.view.HeaderFooterRecyclerView createRecyclerView(Context context, AttributeSet attrs){
        recyclerView = new com.handmark.pulltorefresh.library.view.HeaderFooterRecyclerView(context, attrs);
        // Vertical and not reversed, so adapter position 0 sits at the top, which
        // isReadyForPullDown and the scroll targets in resetHeader depend on.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        // One TypedArray styles both loading views. It is recycled only after the footer view is
        // created and must not be read after that.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        FrameLayout frame = new FrameLayout(context);
        headerLoadingView = createLoadingView(context, PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH, typedArray);
        frame.addView(headerLoadingView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Starts GONE so the inline header takes no space until a refresh shows it.
        headerLoadingView.setVisibility(View.GONE);
        frame.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        // The wrapping frame is added as the header item rather than headerLoadingView itself.
        recyclerView.addHeaderView("PullToRefreshRecyclerViewV2-loading-view", frame);

        footerContainer = new FrameLayout(context);
        footerLoadingView = createLoadingView(context, PullToRefreshBase.Mode.PULL_UP_TO_REFRESH, typedArray);
        footerContainer.addView(footerLoadingView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerLoadingView.setVisibility(View.GONE);

        // Recycled here, after both createLoadingView calls have read it.
        typedArray.recycle();

        // Gives the view the platform list id, so lookups by android.R.id.list find it.
        recyclerView.setId(android.R.id.list);
        return recyclerView;
    }

    @Override
    protected void resetHeader() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The inline layouts are used only when the show-view flag is on and the adapter has
        // items. With no adapter, or zero items, the base reset runs alone.
        if (!getShowViewWhileRefreshing() || adapter == null || adapter.getItemCount() == 0) {
            super.resetHeader();
            return;
        }

        // The offset is one header height, positive for pull up and negated for pull down. For
        // example, a height of 60 gives 60 or -60.
        int offset = getHeaderHeight();
        boolean isFullyScrolled;
        int scrollToY;

        com.handmark.pulltorefresh.library.internal.LoadingLayout originalLoadingLayout;
        com.handmark.pulltorefresh.library.internal.LoadingLayout listViewLoadingLayout;
        switch (getCurrentMode()) {
            case PULL_UP_TO_REFRESH:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = footerLoadingView;
                // With 20 items, the list counts as fully scrolled only when position 19 is the
                // last visible. In that case it scrolls to adapter position 19.
                isFullyScrolled = recyclerView.getLastVisiblePosition() == adapter.getItemCount() - 1;
                scrollToY = adapter.getItemCount() - 1;
                break;
            case PULL_DOWN_TO_REFRESH:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = headerLoadingView;
                offset = offset * -1;
                isFullyScrolled =  recyclerView.getFirstVisiblePosition() == 0;
                scrollToY = 0;
                break;
        }

        // Show the current pull to refresh label
        originalLoadingLayout.setVisibility(View.VISIBLE);

        // Scroll back only when the list sits at its edge and the state is not 3
        if (isFullyScrolled && getState() != 3) {
            // The list scrolls to the edge item, and the widget is shifted by the signed offset,
            // so the base layout shown above takes the inline layout's place.
            recyclerView.smoothScrollToPosition(scrollToY);
            setHeaderScroll(offset);
        }

        // Hide the inline header/footer loading layout
        listViewLoadingLayout.setVisibility(View.GONE);

        // Reset the inline loading layout
        listViewLoadingLayout.reset();
        // The base reset runs last, after the inline layout is hidden and reset.
        super.resetHeader();
    }
    @Override
    protected void setRefreshingInternal(boolean doScroll) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The same fallback as resetHeader, so the two methods agree on when the inline layouts
        // are in play.
        if (!getShowViewWhileRefreshing() || adapter == null || adapter.getItemCount() == 0) {
            super.setRefreshingInternal(doScroll);
            return;
        }

        // Passes false so the base class does no scrolling of its own. This method does the
        // scrolling after swapping layouts.
        super.setRefreshingInternal(false);

        int selection, scrollToHeight;
        com.handmark.pulltorefresh.library.internal.LoadingLayout originalLayout, listViewLoadingLayout;
        switch (getCurrentMode()) {
            case PULL_UP_TO_REFRESH:
                originalLayout = getFooterLayout();
                listViewLoadingLayout = footerLoadingView;
                selection = adapter.getItemCount() - 1;
                // The target is the current scrollY minus one header height for pull up and plus
                // one for pull down. With scrollY 0 and a height of 60, that is -60 or 60.
                scrollToHeight = getScrollY() - getHeaderHeight();
                break;
            case PULL_DOWN_TO_REFRESH:
            default:
                originalLayout = getHeaderLayout();
                listViewLoadingLayout = headerLoadingView;
                scrollToHeight = getScrollY() + getHeaderHeight();
                selection = 0;
                break;
        }
        if (doScroll) {
            // The widget jumps by one header height first, and smoothScrollTo(0) below animates it
            // back while the inline layout becomes visible.
            setHeaderScroll(scrollToHeight);
        }
        // Hide the original Loading Layout
        originalLayout.setVisibility(View.INVISIBLE);

        // Show the inline loading layout
        listViewLoadingLayout.setVisibility(View.VISIBLE);
        // Puts the inline layout into its refreshing state. resetHeader later calls reset() on the
        // same view.
        listViewLoadingLayout.refreshing();

        // Scroll to the edge item if requested
        if (doScroll) {
            recyclerView.smoothScrollToPosition(selection);
            smoothScrollTo(0);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        // With no children laid out, a pull down counts as ready.
        boolean result = true;
        if (recyclerView.getChildCount() > 0) {
            // Both conditions must hold: the first laid-out child is adapter position 0 and its
            // top is exactly 0. After a 5 px scroll its top is -5, so the result is false.
            result = recyclerView.getChildPosition(recyclerView.getChildAt(0)) == 0 && recyclerView.getChildAt(0).getTop() == 0;
        }
        return result;
    }

    @Override
    protected boolean isReadyForPullUp() {
        // With no children laid out or no adapter, a pull up counts as ready, as in c. Otherwise
        // the last laid-out child must be at or past the final adapter position and its bottom
        // must not reach past recyclerView's bottom.
        if (recyclerView.getChildCount() == 0 || recyclerView.getAdapter() == null) return true;
        // For example, with 20 items the last child must be at position 19 or later, and its
        // bottom must be at or above the list's bottom.
        return recyclerView.getChildPosition(recyclerView.getChildAt(recyclerView.getChildCount()-1)) >=
                recyclerView.getAdapter().getItemCount()-1 &&
                recyclerView.getChildAt(recyclerView.getChildCount()-1).getBottom() <=
                        recyclerView.getBottom();
    }

    /**
     * Changes the base header and the inline header but not the footer view, then calls
     * refreshLoadingViewsHeight. The drawable setters call it; the text and visibility setters
     * below do not.
     */
    public void setPullImageDrawable(Drawable drawable) {
        getHeaderLayout().setPullImageDrawable(drawable);
        headerLoadingView.setPullImageDrawable(drawable);
        refreshLoadingViewsHeight();
    }

    public void setFrameImageBackground(Drawable drawable) {
        getHeaderLayout().setFrameImageBackground(drawable);
        headerLoadingView.setFrameImageBackground(drawable);
        refreshLoadingViewsHeight();
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        getHeaderLayout().setLoadingDrawable(drawable);
        headerLoadingView.setLoadingDrawable(drawable);
        refreshLoadingViewsHeight();
    }

    /**
     * Like the visibility setters that follow, this updates both header layouts and leaves
     * footerLoadingView unchanged.
     */
    public void setTextColor(int color) {
        getHeaderLayout().setTextColor(color);
        headerLoadingView.setTextColor(color);
    }

    public void setPullImageVisibility(int visibility) {
        getHeaderLayout().setPullImageVisibility(visibility);
        headerLoadingView.setPullImageVisibility(visibility);
    }

    public void setFrameImageVisibility(int visibility) {
        getHeaderLayout().setFrameImageVisibility(visibility);
        headerLoadingView.setFrameImageVisibility(visibility);
    }

    public void setHeaderTextVisibility(int visibility) {
        getHeaderLayout().setHeaderTextVisibility(visibility);
        headerLoadingView.setHeaderTextVisibility(visibility);
    }

    public void setLoadingVisibility(int visibility) {
        getHeaderLayout().setLoadingVisibility(visibility);
        headerLoadingView.setLoadingVisibility(visibility);
    }

    /**
     * Only the inline header gets this background; the base header layout is not touched.
     */
    public void setHeaderBackground(Drawable background) {
        headerLoadingView.setBackgroundDrawable(background);
    }

    @Override
    public void setPullLabel(String pullLabel, PullToRefreshBase.Mode mode) {
        super.setPullLabel(pullLabel, mode);
        // The inline views stay null until createRecyclerView has run, so labels set before then
        // reach only the superclass. mode.canPullDown() selects the header view, mode.canPullUp() the footer view.
        if (headerLoadingView != null && mode.canPullDown()) {
            headerLoadingView.setPullLabel(pullLabel);
        }
        // A mode that allows both directions updates both inline views.
        if (footerLoadingView != null && mode.canPullUp()) {
            footerLoadingView.setPullLabel(pullLabel);
        }
    }

    @Override
    public void setRefreshingLabel(String refreshingLabel, PullToRefreshBase.Mode mode) {
        // Follows the same null guard and mode routing as setPullLabel.
        super.setRefreshingLabel(refreshingLabel, mode);
        if (headerLoadingView != null && mode.canPullDown()) {
            headerLoadingView.setRefreshingLabel(refreshingLabel);
        }
        if (footerLoadingView != null && mode.canPullUp()) {
            footerLoadingView.setRefreshingLabel(refreshingLabel);
        }
    }

    @Override
    public void setReleaseLabel(String releaseLabel, PullToRefreshBase.Mode mode) {
        // Follows the same pattern: the superclass first, then whichever inline views exist and
        // match the mode.
        super.setReleaseLabel(releaseLabel, mode);
        if (headerLoadingView != null && mode.canPullDown()) {
            headerLoadingView.setReleaseLabel(releaseLabel);
        }
        if (footerLoadingView != null && mode.canPullUp()) {
            footerLoadingView.setReleaseLabel(releaseLabel);
        }
    }
}
