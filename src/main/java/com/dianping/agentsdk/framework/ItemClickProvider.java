package com.dianping.agentsdk.framework;

import android.view.View;

/**
 * Cells whose rows react to clicks.
 */
public interface ItemClickProvider {
    OnItemClickListener getOnItemClickListener();

    interface OnItemClickListener {
        void onItemClick(View view, int section, int row);
    }
}
