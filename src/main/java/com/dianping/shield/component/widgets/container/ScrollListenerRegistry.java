package com.dianping.shield.component.widgets.container;

import android.support.v7.widget.RecyclerView;

/**
 * Adds and removes listeners passed as RecyclerView.OnScrollListener.
 */
public interface ScrollListenerRegistry {
    public void addScrollListener(RecyclerView.OnScrollListener listener);

    public void removeScrollListener(RecyclerView.OnScrollListener listener);
}
