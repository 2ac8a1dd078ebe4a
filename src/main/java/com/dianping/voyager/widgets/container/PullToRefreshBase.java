/*
 * Stacks a zero-height header FrameLayout above a weighted refreshable view and turns a downward
 * drag into header height. onInterceptTouchEvent records the down position. It claims the gesture
 * once the finger has moved down more than the touch slop while the subclass reports
 * isReadyForPullDown. onTouchEvent then sizes the header to half the drag distance. On ACTION_UP,
 * a half-distance of at least the loading view's height calls setRefreshing, which holds the
 * header open, starts the loading view and notifies the listener; otherwise the header collapses.
 * completeRefresh closes it, and nothing is intercepted while refreshing or when the mode is not
 * PULL_DOWN_TO_REFRESH.
 */
package com.dianping.voyager.widgets.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dianping.shield.component.widgets.internal.ShieldLoadingView;

/**
 * A vertical container over a refreshable view (made by the subclass): pulled down while the view
 * is at its top, it shows its header loading view, and let go past the header's height it calls
 * the refresh listener until completeRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Filled by init from createRefreshableView; it is null until init has run.
     */
    protected T refreshableView;
    private final FrameLayout header;
    private ShieldLoadingView headerLoadingView;
    private RefreshConfig mode = RefreshConfig.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener<T> onRefreshListener;
    /**
     * True from setRefreshing until completeRefresh; while set, interception is off.
     */
    private boolean refreshing;
    /**
     * Set once a downward drag passes the slop, cleared on up or cancel; it decides whether
     * onTouchEvent handles the pull.
     */
    private boolean dragging;
    /**
     * Y of the last ACTION_DOWN seen in interception, in this view's coordinates; all drag
     * distances are measured from it.
     */
    private float startY;
    private final int touchSlop;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new FrameLayout(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context, attrs);
    }

    /**
     * The delegated constructor runs init with the default mode, and the given mode replaces it
     * afterwards; init does not read mode, so the order does not matter.
     */
    public PullToRefreshBase(Context context, RefreshConfig mode) {
        this(context, (AttributeSet) null);
        this.mode = mode;
    }

    /** For a subclass that hands its own refreshable view in and then calls init. */
    public PullToRefreshBase(Context context, T refreshableView) {
        super(context);
        header = new FrameLayout(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // Clearing first lets init run again without a second header. The header is added before
        // the content so it sits on top.
        removeAllViews();
        // A height of 0 keeps the header hidden until a drag or a refresh gives it height.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = (T) createRefreshableView(context, attrs);
        // Height 0 with weight 1 hands the refreshable view all the space the header leaves.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setHeaderLoadingView(ShieldLoadingView view) {
        header.removeAllViews();
        headerLoadingView = view;
        // Any earlier loading view is removed, so the header holds only this one.
        header.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setMode(RefreshConfig mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the refresh: the header closes. */
    public void completeRefresh(boolean success) {
        refreshing = false;
        if (headerLoadingView != null) {
            headerLoadingView.stopLoading();
        }
        setHeaderHeight(0);
    }

    /** Starts a refresh as a release past the header would. */
    private void setRefreshing() {
        refreshing = true;
        setHeaderHeight(headerHeight());
        if (headerLoadingView != null) {
            headerLoadingView.startLoading();
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private int headerHeight() {
        if (headerLoadingView == null) {
            return 0;
        }
        // Measured at up to this view's width with unbounded height. The larger of the measured
        // and minimum heights is both the release threshold and the open height while refreshing.
        // With no loading view it is 0, so any release at or below the start point refreshes.
        headerLoadingView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        return Math.max(headerLoadingView.getMeasuredHeight(), headerLoadingView.getMinimumHeight());
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode != RefreshConfig.PULL_DOWN_TO_REFRESH || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel counts. Once dragging is true, returning it makes the
                // parent take the rest of the gesture from its child.
                if (ev.getY() - startY > touchSlop && isReadyForPullDown()) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Gestures not claimed by interception get ordinary LinearLayout handling.
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Header height is half the finger travel, clamped at 0; for example startY 100
                // and y 340 gives 120 px.
                setHeaderHeight((int) Math.max(0, (ev.getY() - startY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only ACTION_UP can refresh, and CANCEL always collapses. With a 90 px loading
                // view and startY 100, releasing at y 300 gives 100 >= 90 and refreshes, while
                // releasing at 260 gives 80 and closes the header.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getY() - startY) / 2 >= headerHeight()) {
                    setRefreshing();
                } else {
                    setHeaderHeight(0);
                }
                return true;
        }
        // While dragging, other actions such as extra pointers are consumed too.
        return true;
    }

    public enum RefreshConfig {
        PULL_DOWN_TO_REFRESH, DISABLED
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
