/*
 * Container that hands list data to its widgets. dispatchData walks the widgets installed in
 * BaseWidgetContainer and gives the same DataRequest to each that is a ListWidget, skipping the
 * rest. DataRequest passes an origin code to the base Request and carries an item list; PageData
 * pairs a total with a page of items; ListWidgetHost is what a ListWidget asks for its item count,
 * data, list view and items. The type parameter D ties request, page and host to one item type.
 */
package com.sankuai.xm.imui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.sankuai.xm.imui.session.widget.WidgetHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetContainer<D> extends BaseWidgetContainer<BaseWidget> {
    /**
     * The one- and two-argument constructors chain to the three-argument one with null attributes
     * and style 0.
     */
    public WidgetContainer(Context context) {
        this(context, null);
    }

    public WidgetContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void dispatchData(DataRequest<D> dataRequest) {
        for (BaseWidget widget : getInstalledWidgets()) {
            // The cast is raw, so the item type of the request is not checked against the
            // widget's.
            if (widget instanceof ListWidget) {
                ((ListWidget) widget).setData(dataRequest);
            }
        }
    }

    public static class DataRequest<D> extends BaseWidgetContainer.Request {
        /**
         * Null until setItems is called; the setter returns this, as in new
         * DataRequest<>(code).setItems(list).
         */
        private List<D> items;

        public DataRequest(int originCode) {
            super(originCode);
        }

        public List<D> getItems() {
            return items;
        }

        public DataRequest<D> setItems(List<D> items) {
            this.items = items;
            return this;
        }
    }

    public static class PageData<D> {
        /**
         * Set only by the constructor; items stays null until setItems.
         */
        private int total;
        private List<D> items;
        private Map<String, Object> extras = new HashMap<>();

        public PageData(int total) {
            this.total = total;
        }

        public int getTotal() {
            return total;
        }

        public List<D> getItems() {
            return items;
        }

        public PageData<D> setItems(List<D> items) {
            this.items = items;
            return this;
        }
    }

    /**
     * Also a WidgetHost, so a list host offers the general host methods as well.
     */
    public interface ListWidgetHost<D> extends WidgetHost {
        void setItemCount(int count);

        void setData(PageData<D> data);

        ListView getListView();

        List<D> getItems();
    }
}
