/*
 * A BaseAdapter base over an optional list, for subclasses that build each item view from its
 * position alone; the framework's getView ignores the recycled view and the parent and delegates
 * to it. A null or empty list counts as zero items, and getItem returns null past the end.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BasicGridLayoutAdapter<T> extends BaseAdapter {
    protected LayoutInflater layoutInflater;
    protected Context context;
    protected List<T> resource;

    public BasicGridLayoutAdapter(Context context) {
        this(context, null);
    }

    public BasicGridLayoutAdapter(Context context, List<T> resource) {
        this.context = context;
        this.resource = resource;

        layoutInflater = LayoutInflater.from(context);
    }

    public abstract View getView(int position);

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public T getItem(int position) {
        // Bounded by getCount, so a null list returns null instead of throwing.
        return position < getCount() ? resource.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position);
    }

    /**
     * Only swaps the list reference; observers are not notified here.
     */
    protected void setData(List<T> resource) {
        this.resource = resource;
    }

    @Override
    public int getCount() {
        return resource == null || resource.isEmpty() ? 0 : resource.size();
    }
}
