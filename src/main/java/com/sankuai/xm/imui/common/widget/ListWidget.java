/*
 * Base for widgets bound to a list host: it reads the host's item count, caps the count it sets at
 * a configurable maximum, turns visible list positions into item indexes and defers scroll jumps.
 * Each accessor returns zero or does nothing when the host or list view is absent.
 */
package com.sankuai.xm.imui.common.widget;

import android.widget.ListView;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracer;
import com.sankuai.xm.base.util.CollectionUtils2;

public abstract class ListWidget<D> extends BaseWidget<WidgetContainer.ListWidgetHost<D>> {

    private int maxItems = 30;

    public ListWidget<D> setMaxItems(int maxItems) {
        this.maxItems = maxItems;
        return this;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public void setData(WidgetContainer.DataRequest<D> dataRequest) {
    }

    protected int getItemCount() {
        return getHost() != null ? CollectionUtils2.size(getHost().getItems()) : 0;
    }

    protected boolean hasItems() {
        return getHost() != null && CollectionUtils2.size(getHost().getItems()) > 0;
    }

    protected void setItemCount(int count) {
        // With the default cap, a request for 50 items reaches the host as 30.
        if (count > maxItems) {
            count = maxItems;
        }
        if (getHost() != null) {
            getHost().setItemCount(count);
        }
    }

    protected int getFirstItem() {
        // Subtracting header views turns a list position into an item index: with 2 headers,
        // position 5 is item 3.
        return getListView() != null ? getListView().getFirstVisiblePosition() - getListView().getHeaderViewsCount() : 0;
    }

    protected int getLastItem() {
        return getListView() != null ? getListView().getLastVisiblePosition() - getListView().getHeaderViewsCount() : 0;
    }

    protected void scrollToPosition(final int position) {
        if (getListView() != null) {
            // Runs the jump later on the view's message queue, resuming the trace captured when it
            // was posted.
            getListView().post(new Runnable() {
                private TraceInfo trace = Tracer.capture();

                @Override
                public void run() {
                    Tracer.begin(trace);
                    getListView().setSelection(position);
                    Tracer.end(trace);
                }
            });
        }
    }

    private ListView getListView() {
        if (getHost() == null) {
            return null;
        }
        ListView view = getHost().getListView();
        return view instanceof ListView ? view : null;
    }
}
