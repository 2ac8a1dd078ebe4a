package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView (id android.R.id.list). The list carries
 * {@link #mLvFooterLoadingFrame} as its last footer; an empty view set on the list shows over it.
 */
public class c extends PullToRefreshBase<ListView> {
    protected FrameLayout mLvFooterLoadingFrame;

    public c(Context context) {
        super(context);
    }

    public c(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
        mLvFooterLoadingFrame = new FrameLayout(context);
        ListView listView = createListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    protected ListView createListView(Context context, AttributeSet attrs) {
        return new InternalListView(context, attrs);
    }

    /**
     * Shows emptyView over the list while its adapter is empty.
     */
    public final void setEmptyView(View emptyView) {
        if (emptyView.getParent() != refreshableViewWrapper) {
            if (emptyView.getParent() instanceof FrameLayout) {
                ((FrameLayout) emptyView.getParent()).removeView(emptyView);
            }
            refreshableViewWrapper.addView(emptyView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        ((com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() >= adapter.getCount() - 1 && last.getBottom() <= list.getHeight();
    }

    class InternalListView extends ListView implements com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor {
        private boolean addedFooter;

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            if (!addedFooter) {
                addFooterView(mLvFooterLoadingFrame, null, false);
                addedFooter = true;
            }
            super.setAdapter(adapter);
        }

        @Override
        public void setEmptyView(View emptyView) {
            c.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
