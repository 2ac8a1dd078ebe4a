package com.dianping.shield.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.dianping.agentsdk.manager.SectionRecyclerCellManager;

/**
 * Lays a page's cells out in a two-column staggered grid (waterfall); cells of one-column
 * sections take the whole width.
 */
public class StaggeredGridCellManager extends SectionRecyclerCellManager {

    public StaggeredGridCellManager(Context context) {
        super(context);
    }

    @Override
    public void attachContainer(RecyclerView container) {
        if (!(container.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            container.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }
        super.attachContainer(container);
    }
}
