/*
 * Builds one list row per Filter item, picking a view generator from the item's type string, and
 * hands every generator the same QueryFilter held by the adapter. setQueryFilter fills a fresh
 * QueryFilter from the argument. getQueryFilter returns a new QueryFilter constructed from the
 * held one, while generators edit the held instance directly.
 */
package com.meituan.android.base.ui.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.android.spawn.base.BaseListAdapter;
import com.sankuai.meituan.model.datarequest.QueryFilter;
import com.sankuai.meituan.model.datarequest.dealfilter.Filter;

public class FilterAdapter extends BaseListAdapter<Filter> {

    public static final int COUNT_PER_ROW = 4;

    protected QueryFilter queryFilter;

    private Filter dealFilter;

    /**
     * Passed only to the range-select generator; the other generators never receive it.
     */
    private boolean disableTouch;

    public QueryFilter getQueryFilter() {
        return new QueryFilter(queryFilter);
    }

    public void setQueryFilter(QueryFilter queryFilter) {
        // A fresh instance is always made, so a null argument leaves an empty filter instead of a
        // null field.
        this.queryFilter = new QueryFilter();
        if (queryFilter != null) {
            this.queryFilter.putAll(queryFilter);
        }
    }

    public void setDisableTouch(boolean disableTouch) {
        this.disableTouch = disableTouch;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returns false for every position, so the list treats no row as enabled.
        return false;
    }

    public FilterAdapter(Context context) {
        super(context);
    }

    /**
     * The generators receive this adapter's queryFilter itself, so their edits change it directly.
     * An unmatched dealFilter.getType() returns convertView as given, or an empty view when it is null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = mContext;
        // Overwritten on each call, so this field only ever holds the item most recently bound.
        dealFilter = getItem(position);
        View view = convertView;
        if ("checkbox".equals(dealFilter.getType())) {
            view = new CheckBoxViewGenerator(context, dealFilter, queryFilter).viewGenerator(convertView, parent);
        } else if ("rangeselect".equals(dealFilter.getType())) {
            view = new RangSelectViewGenerator(context, dealFilter, queryFilter, disableTouch).viewGenerator(convertView, parent);
        } else if ("checklist".equals(dealFilter.getType())) {
            view = new CheckListViewGenerator(context, dealFilter, queryFilter).viewGenerator(convertView, parent);
        }
        if (view == null) {
            view = new View(context);
        }
        return view;
    }

}
