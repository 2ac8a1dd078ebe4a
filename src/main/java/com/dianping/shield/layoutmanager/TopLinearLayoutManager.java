package com.dianping.shield.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list layout that scrolls an item to just below the page's top offset (a floating
 * bar) instead of to the very top.
 */
public class TopLinearLayoutManager extends LinearLayoutManager {
    private int autoOffset;

    public TopLinearLayoutManager(Context context) {
        super(context);
    }

    public void setAutoOffset(int autoOffset) {
        this.autoOffset = autoOffset;
    }

    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, autoOffset);
    }

    /** Where a hovering cell is: in the list, held at the top, or pushed off by the end of its range. */
    public enum TopState {
        NORMAL, TOP, ENDING
    }
}
