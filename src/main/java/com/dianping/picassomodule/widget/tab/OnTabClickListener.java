package com.dianping.picassomodule.widget.tab;

import android.view.View;

/**
 * Hears a click on a tab of a tab view (its index and view).
 */
public interface OnTabClickListener {
    void onTabClick(int index, View view);
}
