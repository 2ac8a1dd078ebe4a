package com.handmark.pulltorefresh.library.internal;

import android.view.View;

/**
 * Lets the pull-to-refresh wrapper hand an empty view to its list: the list sends its own
 * setEmptyView to the wrapper, which calls setEmptyViewInternal back.
 */
public interface EmptyViewMethodAccessor {
    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
