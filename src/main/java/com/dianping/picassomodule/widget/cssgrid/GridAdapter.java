package com.dianping.picassomodule.widget.cssgrid;

import android.view.View;

import java.util.List;

/**
 * The item views of a {@link SuperGridView}, one for each item, in grid order.
 */
public abstract class GridAdapter<T> {
    protected List<T> data;

    public GridAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public abstract View getView(int index);
}
