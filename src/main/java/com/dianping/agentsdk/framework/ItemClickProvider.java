package com.dianping.agentsdk.framework;

import android.view.View;

/**
 * Cells whose rows react to clicks.
 */
public interface ItemClickProvider {
    a getOnItemClickListener();

    interface a {
        void a(View view, int section, int row);
    }
}
