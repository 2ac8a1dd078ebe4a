/*
 * A pull-to-refresh container whose refreshable child is a RecyclerView, either handed in by the
 * caller or built as a PageContainerRecyclerView from layout attributes. Every constructor
 * installs a header loading view made from a config obtained through UtilsHolder's factory.
 * isReadyForPullDown and isReadyForPullUp report whether the list sits at its top or bottom edge.
 * Scroll changes from this view and, once a listener is set, from a PageContainerRecyclerView
 * child go to a single OnScrollChangedListener.
 */
package com.dianping.voyager.widgets.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.agentsdk.pagecontainer.FirstItemScrollListener;
import com.dianping.shield.component.R;
import com.dianping.shield.component.utils.LoadingViewConfig;
import com.dianping.shield.component.utils.UtilsHolder;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;

public class GCPullToRefreshRecyclerView extends PullToRefreshBase {

    /**
     * Set only in createRecyclerView from the needMultiStickyTop attribute; stays false when that
     * attribute is absent.
     */
    protected boolean needMultiStickyTop = false;
    private OnScrollChangedListener scrollListener;
    private LoadingViewConfig headerProvider;
    private RecyclerView recyclerView;

    @Override
    protected View createRefreshableView(Context context, AttributeSet atts) {
        return createRecyclerView(context, atts);
    }

    public GCPullToRefreshRecyclerView(Context context) {
        super(context);
        headerProvider = UtilsHolder.INSTANCE.getFactory().createConfig();
        setHeaderLoadingView(headerProvider.getViewFactory().createView(context, null));
    }

    /**
     * The supplied list is stored so that createRecyclerView, which builds a new list only when
     * this field is null, returns it; init then runs with no attributes.
     */
    public GCPullToRefreshRecyclerView(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.recyclerView = recyclerView;
        init(context, null);
        headerProvider = UtilsHolder.INSTANCE.getFactory().createConfig();
        setHeaderLoadingView(headerProvider.getViewFactory().createView(context, null));
    }

    public GCPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerProvider = UtilsHolder.INSTANCE.getFactory().createConfig();
        setHeaderLoadingView(headerProvider.getViewFactory().createView(context, null));
    }

    public GCPullToRefreshRecyclerView(Context context, RefreshConfig refreshConfig) {
        super(context, refreshConfig);
        headerProvider = UtilsHolder.INSTANCE.getFactory().createConfig();
        setHeaderLoadingView(headerProvider.getViewFactory().createView(context, null));
    }


    /**
     * Reads needMultiStickyTop before choosing the list, skipping it if no TypedArray comes back.
     * A PageContainerRecyclerView is created only when none is stored, so repeated calls return
     * the same instance.
     */
    protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GCPullToRefreshRecyclerView);
        if (a != null && a.hasValue(R.styleable.GCPullToRefreshRecyclerView_needMultiStickyTop)) {
            needMultiStickyTop = a.getBoolean(R.styleable.GCPullToRefreshRecyclerView_needMultiStickyTop, false);
        }
        if (recyclerView == null) {
            recyclerView = new PageContainerRecyclerView(context, attrs);
        }
        return recyclerView;
    }

    @Override
    public void setVisibility(int visibility) {
        // Applies the same visibility to the inner list as well as to the container.
        super.setVisibility(visibility);
        ((RecyclerView)getRefreshableView()).setVisibility(visibility);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // An empty list counts as ready, so a pull down can begin with no children attached.
        boolean result = true;
        if (((RecyclerView)refreshableView).getChildCount() > 0) {
            // The type test uses the stored field while the cast uses refreshableView. With a
            // LinearLayoutManager the list is ready only when item 0 is completely visible, e.g. a
            // partly scrolled-off item 0 gives position 1 or -1 and so false.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                result = ((LinearLayoutManager)((RecyclerView)refreshableView).getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
            } else {
                // Other layout managers: ready only when the first attached child is adapter
                // position 0 and its top is not above the list's top edge.
                if (((RecyclerView)refreshableView).getChildPosition(((RecyclerView)refreshableView).getChildAt(0)) == 0) {
                    result = ((RecyclerView)refreshableView).getChildAt(0).getTop() >= 0;
                } else {
                    result = false;
                }
            }
            return result;
        }
        return result;
    }

    @Override
    protected boolean isReadyForPullUp() {
        // No pull up without children or an adapter, which also keeps getItemCount off a null
        // adapter.
        if (((RecyclerView)refreshableView).getChildCount() == 0 || ((RecyclerView)refreshableView).getAdapter() == null) {
            return false;
        }
        // Ready when the last attached child is the last adapter item (with 20 items, position 19
        // or more) and its bottom does not pass the list's getBottom value.
        if (((RecyclerView)refreshableView).getChildPosition(((RecyclerView)refreshableView).getChildAt((((RecyclerView)refreshableView).getChildCount() - 1))) >= ((RecyclerView) refreshableView).getAdapter().getItemCount() - 1) {
            return ((RecyclerView)refreshableView).getChildAt(((RecyclerView)refreshableView).getChildCount() - 1).getBottom() <= ((RecyclerView)refreshableView).getBottom();
        } else {
            return false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base handling runs first, then the listener gets the same four values.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        // Replaces any earlier listener. The bridge reads the field at call time, so passing null
        // later stops forwarding; lists other than PageContainerRecyclerView only get the
        // container's own scroll changes.
        this.scrollListener = listener;
        if (refreshableView instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) refreshableView).setOnScrollChangedListener(new PageContainerRecyclerView.PageContainerScrollListener() {
                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                    if (scrollListener != null) {
                        scrollListener.onScroll(l, t, oldl ,oldt);
                    }
                }
            });
        }
    }

    /**
     * The wrapper tolerates a null listener; for any other list type the call does nothing.
     */
    public void setFirstItemScrollListener(final FirstItemScrollListener listener) {
        if (refreshableView instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView)refreshableView).setFirstItemScrollListener(new FirstItemScrollListener() {
                @Override
                public void onFirstItemScroll(int dx, int dy, boolean isBottom) {
                    if (listener != null) {
                        listener.onFirstItemScroll(dx, dy, isBottom);
                    }
                }
            });
        }
    }

    /**
     * Receives the new and previous scroll offsets: left, top, old left, old top.
     */
    public interface OnScrollChangedListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
