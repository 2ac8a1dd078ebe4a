package com.meituan.android.base.ui.widget;

import android.content.Context;

import java.util.List;

/** Items of an InProportionGridLayout, each taking getSpace cells of its row. */
public abstract class ScaleGridLayoutAdapter<T> extends BasicGridLayoutAdapter<T> {

    public ScaleGridLayoutAdapter(Context context, List<T> resource) {
        super(context, resource);
    }

    public abstract int getSpace(int position);
}
