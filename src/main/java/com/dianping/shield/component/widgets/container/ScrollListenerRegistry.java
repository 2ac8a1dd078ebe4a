package com.dianping.shield.component.widgets.container;

import android.support.v7.widget.RecyclerView;

/**
 * Adds and removes listeners passed as RecyclerView.k.
 */
public interface ScrollListenerRegistry {
    public void addScrollListener(RecyclerView.k listener);

    public void removeScrollListener(RecyclerView.k listener);
}
