package com.dianping.agentsdk.framework;

import android.view.View;
import android.view.ViewGroup;

/**
 * The cells of one agent, section by section and row by row: how many, of which view type, and
 * how a view of each is made and filled.
 */
public interface AgentHost {
    int getSectionCount();

    int getRowCount(int section);

    int getViewType(int section, int row);

    int getViewTypeCount();

    View onCreateView(ViewGroup parent, int viewType);

    void updateView(View view, int section, int row, ViewGroup parent);
}
