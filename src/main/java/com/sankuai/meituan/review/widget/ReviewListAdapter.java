/*
 * Abstract list adapter over a List that subclasses complete by building each row in
 * createItemView. Count and item lookup treat a null or empty list as zero rows.
 */
package com.sankuai.meituan.review.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sankuai.common.utils.CollectionUtils;

import java.util.List;

/**
 * Base List Adapter
 *
 */
public abstract class ReviewListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;

    public ReviewListAdapter(Context c, List<T> ts) {
        context = c;
        // The list is kept by reference, so changes made to it by the caller show up on the next
        // adapter query.
        items = ts;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public T getItem(int position) {
        // A position at or past the count returns null instead of throwing; a negative position
        // still reaches items.get.
        return position < this.getCount() ? items.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new row view is built on every call and none are recycled.
        return createItemView(position);
    }

    @Override
    public int getCount() {
        return !CollectionUtils.isEmpty(items) ? items.size() : 0;
    }

    public abstract View createItemView(int position);
}
