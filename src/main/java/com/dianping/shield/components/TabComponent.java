package com.dianping.shield.components;

import android.view.View;

/**
 * A tab bar a tab agent drives: which tabs it shows (their ids), which is selected, whether it
 * is shown; a click on a tab goes to its OnTabClickedListener.
 */
public interface TabComponent {
    void setTabs(String[] tabIds);

    void setSelected(int index);

    void setVisibility(int visibility);

    interface OnTabClickedListener {
        void onTabClicked(int index, View view);
    }
}
