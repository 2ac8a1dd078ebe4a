/*
 * The adapter keeps the caller's list by reference. setData swaps that list and makes the view
 * redraw.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List of items; subclasses make the views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    /**
     * May be null, and getCount treats null as zero rows.
     */
    protected List<T> mData;

    public BaseListAdapter(Context context) {
        this(context, null);
    }

    public BaseListAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    public void setData(List<T> data) {
        this.mData = data;
        // Without this notify, the ListView would keep showing the old rows.
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id stays tied to its row only until the data changes.
        return position;
    }
}
