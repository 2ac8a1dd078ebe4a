package com.dianping.agentsdk.pagecontainer;

import android.support.v7.widget.RecyclerView;

/**
 * A page container whose cells are in a RecyclerView.
 */
public interface RecyclerPageContainer {
    RecyclerView getRecyclerView();

    void addOnScrollListener(RecyclerView.OnScrollListener listener);
}
