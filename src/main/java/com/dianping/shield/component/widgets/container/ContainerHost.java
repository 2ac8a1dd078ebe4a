package com.dianping.shield.component.widgets.container;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.shield.component.interfaces.TouchInterceptor;
import com.dianping.shield.component.widgets.listener.ContentOffsetListener;
import com.dianping.voyager.widgets.container.PullToRefreshBase;

import java.util.ArrayList;

/**
 * The view that holds a page's content view and lets its delegates see the touches and the
 * content's scroll offset.
 */
public class ContainerHost extends FrameLayout {
    public View contentView;
    private int pullFlags;
    private final ArrayList<TouchInterceptor> touchInterceptors = new ArrayList<>();
    private final ArrayList<View.OnTouchListener> touchListeners = new ArrayList<>();
    private final ArrayList<ContentOffsetListener> contentOffsetListeners = new ArrayList<>();

    public ContainerHost(Context context) {
        super(context);
    }

    /**
     * Shows {@code view} as the content; a RecyclerView's scrolling is reported to the content
     * offset listeners.
     */
    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int x = recyclerView.computeHorizontalScrollOffset();
                    int y = recyclerView.computeVerticalScrollOffset();
                    for (ContentOffsetListener listener : new ArrayList<>(contentOffsetListeners)) {
                        listener.onOffsetChanged(x, y);
                    }
                }
            });
        }
    }

    public void addTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptors.add(interceptor);
    }

    public void addOnTouchListener(View.OnTouchListener listener) {
        touchListeners.add(listener);
    }

    public void addContentOffsetListener(ContentOffsetListener listener) {
        contentOffsetListeners.add(listener);
    }

    public void setPullFlags(int pullFlags) {
        this.pullFlags = pullFlags;
    }

    /**
     * Interceptors see every event first; then the touch listeners, and an event a listener
     * consumes does not reach the content.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        for (TouchInterceptor interceptor : touchInterceptors) {
            intercepted |= interceptor.intercept(ev);
        }
        boolean consumed = false;
        for (View.OnTouchListener listener : touchListeners) {
            consumed |= listener.onTouch(this, ev);
        }
        if (intercepted || consumed) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshBase refreshView);
    }

    public enum PullMode {
        PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, DISABLED, DISABLED_NUM_CHANGE
    }
}
