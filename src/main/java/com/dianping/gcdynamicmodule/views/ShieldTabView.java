/*
 * Adapts PMTabView to Shield's TabComponent. setTabs parses string ids into integers and passes
 * them as the visible tab indexes. setSelected maps a position in that list to a tab index. Click
 * callbacks are forwarded through the parent's tab click hook.
 */
package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.picassomodule.widget.tab.OnTabClickListener;
import com.dianping.shield.components.TabComponent;

import java.util.ArrayList;
import java.util.List;

public class ShieldTabView extends PMTabView implements TabComponent {
    private List<Integer> tabIds;
    private TabComponent.OnTabClickedListener tabClickCallback;

    public ShieldTabView(Context context) {
        this(context, null);
    }

    public ShieldTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTabs(String[] tabIds) {
        List<Integer> ids = new ArrayList<Integer>();

        // Integer.parseInt throws NumberFormatException on a non-numeric id. A null or empty array
        // yields an empty list, which hides the whole bar. For example, ["0","2"] gives [0, 2].
        if (tabIds != null && tabIds.length != 0) {
            for (String tabId : tabIds) {
                ids.add(Integer.parseInt(tabId));
            }
        }

        this.tabIds = ids;
        setTabItemsVisibility(ids);
    }

    @Override
    public void setSelected(int index) {
        if (tabIds != null) {
            // index is a position in tabIds, not a tab index. Position 1 of [0, 2] selects tab 2,
            // and an out-of-range position throws.
            tabView.setSelectedIndex(tabIds.get(index));
        }
    }

    public int indexOfTab(int id) {
        // Returns -1 before setTabs has run or when the id is not in the list.
        if (tabIds == null) {
            return -1;
        } else {
            return tabIds.indexOf(id);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setOnTabClickedListener(TabComponent.OnTabClickedListener tabClickCallback) {
        this.tabClickCallback = tabClickCallback;

        // This replaces any tab click listener set earlier on the parent. Passing a null callback
        // still installs a listener, which then does nothing.
        setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClick(int index, View view) {
                if (tabClickCallback != null) {
                    tabClickCallback.onTabClicked(index, view);
                }
            }
        });
    }
}
