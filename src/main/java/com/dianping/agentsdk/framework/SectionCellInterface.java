package com.dianping.agentsdk.framework;

import android.view.View;
import android.view.ViewGroup;

/**
 * A module's sections with titles, header and footer cells, links to their neighbours and a
 * click listener for their rows.
 */
public interface SectionCellInterface extends SectionLinkProvider, ItemClickProvider {
    String getSectionTitle(int section);

    boolean hasHeaderForSection(int section);

    int getHeaderViewType(int section);

    int getHeaderViewTypeCount();

    View onCreateHeaderView(ViewGroup parent, int viewType);

    void updateHeaderView(View view, int section, ViewGroup parent);

    boolean hasFooterForSection(int section);

    int getFooterViewType(int section);

    int getFooterViewTypeCount();

    View onCreateFooterView(ViewGroup parent, int viewType);

    void updateFooterView(View view, int section, ViewGroup parent);
}
