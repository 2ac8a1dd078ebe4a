package com.dianping.picasso.view.list;

import android.support.v7.widget.RecyclerView;

/**
 * A node's view that shows its items in a RecyclerView.
 */
public interface ListComponentView {
    RecyclerView getInnerView();

    void setAdapter(RecyclerView.Adapter adapter);

    RecyclerView.Adapter getAdapter();
}
