package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A vertical layout around a scrollable view: pulling it past its top (or bottom) edge shows a
 * loading layout, and releasing it beyond that layout's height starts a refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

        public boolean canPullDown() {
            return this == PULL_DOWN_TO_REFRESH || this == BOTH;
        }

        public boolean canPullUp() {
            return this == PULL_UP_TO_REFRESH || this == BOTH;
        }
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshBase<?> refreshView);
    }

    static final int PULL_TO_REFRESH = 0;
    static final int RELEASE_TO_REFRESH = 1;
    static final int REFRESHING = 2;
    static final int MANUAL_REFRESHING = 3;
    private static final float FRICTION = 2.0f;

    private final int touchSlop;
    private T refreshableView;
    protected FrameLayout refreshableViewWrapper;
    private com.handmark.pulltorefresh.library.internal.LoadingLayout headerLayout;
    private com.handmark.pulltorefresh.library.internal.LoadingLayout footerLayout;
    private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
    private Mode currentMode = Mode.PULL_DOWN_TO_REFRESH;
    private int state = PULL_TO_REFRESH;
    private int headerHeight;
    private boolean disableScrollingWhileRefreshing = true;
    private boolean showViewWhileRefreshing = true;
    private boolean isBeingDragged;
    private float initialY;
    private float lastY;
    private float lastX;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context, attrs, null);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context, null, mode);
    }

    private void init(Context context, AttributeSet attrs, Mode givenMode) {
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mode = givenMode != null ? givenMode : Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, 1)];
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        headerLayout = createLoadingView(context, Mode.PULL_DOWN_TO_REFRESH, a);
        footerLayout = createLoadingView(context, Mode.PULL_UP_TO_REFRESH, a);
        a.recycle();
        addView(headerLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setMode(mode);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    protected com.handmark.pulltorefresh.library.internal.LoadingLayout createLoadingView(Context context, Mode mode,
            TypedArray attrs) {
        return new com.handmark.pulltorefresh.library.internal.LoadingLayout(context, mode, attrs);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        headerLayout.setVisibility(mode.canPullDown() ? VISIBLE : GONE);
        footerLayout.setVisibility(mode.canPullUp() ? VISIBLE : GONE);
        currentMode = mode == Mode.PULL_UP_TO_REFRESH ? Mode.PULL_UP_TO_REFRESH : Mode.PULL_DOWN_TO_REFRESH;
        refreshLoadingViewsHeight();
    }

    public final Mode getMode() {
        return mode;
    }

    protected final Mode getCurrentMode() {
        return currentMode;
    }

    protected final int getState() {
        return state;
    }

    public final boolean isRefreshing() {
        return state == REFRESHING || state == MANUAL_REFRESHING;
    }

    protected final com.handmark.pulltorefresh.library.internal.LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    protected final com.handmark.pulltorefresh.library.internal.LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    protected final int getHeaderHeight() {
        return headerHeight;
    }

    public final boolean getShowViewWhileRefreshing() {
        return showViewWhileRefreshing;
    }

    public final void setDisableScrollingWhileRefreshing(boolean disable) {
        disableScrollingWhileRefreshing = disable;
    }

    /**
     * Starts a refresh from code (no listener call), showing the loading layout.
     */
    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            setRefreshingInternal(doScroll);
            state = MANUAL_REFRESHING;
        }
    }

    /**
     * Ends the refresh: the loading layouts go back to their pull state and out of sight.
     */
    public final void onRefreshComplete() {
        if (state != PULL_TO_REFRESH) {
            resetHeader();
        }
    }

    protected void setRefreshingInternal(boolean doScroll) {
        state = REFRESHING;
        if (mode.canPullDown()) {
            headerLayout.refreshing();
        }
        if (mode.canPullUp()) {
            footerLayout.refreshing();
        }
        if (doScroll) {
            smoothScrollTo(currentMode == Mode.PULL_DOWN_TO_REFRESH ? -headerHeight : headerHeight);
        }
    }

    protected void resetHeader() {
        state = PULL_TO_REFRESH;
        isBeingDragged = false;
        if (mode.canPullDown()) {
            headerLayout.reset();
        }
        if (mode.canPullUp()) {
            footerLayout.reset();
        }
        smoothScrollTo(0);
    }

    protected final void setHeaderScroll(int y) {
        scrollTo(0, y);
    }

    protected final void smoothScrollTo(int y) {
        if (getScrollY() == y) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), y).setDuration(190);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Measures the loading layouts again and hides them behind negative padding.
     */
    protected void refreshLoadingViewsHeight() {
        headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerLayout.getMeasuredHeight();
        setPadding(0, mode.canPullDown() ? -headerHeight : 0, 0, mode.canPullUp() ? -headerHeight : 0);
    }

    public void setLoadingDrawable(Drawable drawable) {
        headerLayout.setLoadingDrawable(drawable);
        footerLayout.setLoadingDrawable(drawable);
    }

    public void setPullLabel(String pullLabel, Mode mode) {
        if (mode.canPullDown()) {
            headerLayout.setPullLabel(pullLabel);
        }
        if (mode.canPullUp()) {
            footerLayout.setPullLabel(pullLabel);
        }
    }

    public void setRefreshingLabel(String refreshingLabel, Mode mode) {
        if (mode.canPullDown()) {
            headerLayout.setRefreshingLabel(refreshingLabel);
        }
        if (mode.canPullUp()) {
            footerLayout.setRefreshingLabel(refreshingLabel);
        }
    }

    public void setReleaseLabel(String releaseLabel, Mode mode) {
        if (mode.canPullDown()) {
            headerLayout.setReleaseLabel(releaseLabel);
        }
        if (mode.canPullUp()) {
            footerLayout.setReleaseLabel(releaseLabel);
        }
    }

    private boolean isReadyForPull() {
        return (mode.canPullDown() && isReadyForPullDown()) || (mode.canPullUp() && isReadyForPullUp());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (isReadyForPull()) {
                lastY = initialY = event.getY();
                lastX = event.getX();
                isBeingDragged = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE && !isBeingDragged && isReadyForPull()) {
            float dy = event.getY() - lastY;
            float dx = event.getX() - lastX;
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                if (mode.canPullDown() && dy >= 1 && isReadyForPullDown()) {
                    lastY = event.getY();
                    isBeingDragged = true;
                    currentMode = Mode.PULL_DOWN_TO_REFRESH;
                } else if (mode.canPullUp() && dy <= -1 && isReadyForPullUp()) {
                    lastY = event.getY();
                    isBeingDragged = true;
                    currentMode = Mode.PULL_UP_TO_REFRESH;
                }
            }
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    lastY = initialY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
                        setRefreshingInternal(true);
                        onRefreshListener.onRefresh(this);
                    } else {
                        smoothScrollTo(0);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void pullEvent() {
        int height = currentMode == Mode.PULL_UP_TO_REFRESH
                ? Math.round(Math.max(initialY - lastY, 0) / FRICTION)
                : Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        setHeaderScroll(height);
        com.handmark.pulltorefresh.library.internal.LoadingLayout layout =
                currentMode == Mode.PULL_UP_TO_REFRESH ? footerLayout : headerLayout;
        if (state == PULL_TO_REFRESH && headerHeight < Math.abs(height)) {
            state = RELEASE_TO_REFRESH;
            layout.releaseToRefresh();
        } else if (state == RELEASE_TO_REFRESH && headerHeight >= Math.abs(height)) {
            state = PULL_TO_REFRESH;
            layout.pullToRefresh();
        }
    }
}
