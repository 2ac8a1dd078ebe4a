package com.dianping.picassomodule.widget.tab;

import android.view.View;

import java.util.List;

/**
 * Makes the tab views of a {@link TabView} from its items and marks the selected one.
 */
public abstract class BaseTabAdapter<T> {
    protected List<T> data;

    public BaseTabAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int index) {
        return data.get(index);
    }

    public abstract View getView(int index);

    public abstract void setSelectedIndex(int index);
}
