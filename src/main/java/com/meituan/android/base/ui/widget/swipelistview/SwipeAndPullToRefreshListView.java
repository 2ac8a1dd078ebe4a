/*
 * Combines pull-to-refresh with a swipeable list. The outer view's createListView hook supplies an
 * InternalSwipeListView as the refreshable child, and context-menu lookups on the outer view are
 * forwarded to that child. The inner list adds the outer view's loading-footer frame once, before
 * its first adapter. It routes setEmptyView up to the outer view, while setEmptyViewInternal
 * reaches the ListView's own empty-view handling.
 */
package com.meituan.android.base.ui.widget.swipelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeAndPullToRefreshListView extends com.handmark.pulltorefresh.library.c {

    public SwipeAndPullToRefreshListView(Context context) {
        super(context);
    }

    public SwipeAndPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeAndPullToRefreshListView(Context context, com.handmark.pulltorefresh.library.PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The cast relies on the refreshable view being the list built by createListView below.
        return ((InternalSwipeListView) getRefreshableView()).getContextMenuInfo();
    }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        return new InternalSwipeListView(context, attrs);
    }

    class InternalSwipeListView extends SwipeListView implements com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor {

        private boolean mAddedLvFooter = false;

        public InternalSwipeListView(Context context, int mode, int position) {
            super(context, mode, position);
        }

        public InternalSwipeListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public InternalSwipeListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public void draw(Canvas canvas) {
            try {
                // Any exception thrown while drawing is printed and dropped, so it does not
                // propagate out of draw.
                super.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            // Add the LV footer if we haven't already got one
            if (!mAddedLvFooter) {
                // The flag means repeated setAdapter calls add the footer only once; it goes in
                // before super.setAdapter, and passing false for isSelectable keeps the footer
                // from being selected.
                addFooterView(SwipeAndPullToRefreshListView.this.mLvFooterLoadingFrame, null, false);
                mAddedLvFooter = true;
            }

            super.setAdapter(adapter);
        }

        @Override
        public void setEmptyView(View view) {
            // Hands the empty view to the outer view instead of ListView's own implementation.
            SwipeAndPullToRefreshListView.this.setEmptyView(view);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Calls ListView's setEmptyView directly, bypassing the override above, which would
            // route the view back to the outer view.
            super.setEmptyView(emptyView);
        }
    }
}
