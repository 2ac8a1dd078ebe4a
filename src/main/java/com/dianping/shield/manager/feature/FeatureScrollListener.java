package com.dianping.shield.manager.feature;

import android.support.v7.widget.RecyclerView;

/**
 * A page feature that follows the list's scrolling.
 */
public interface FeatureScrollListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
