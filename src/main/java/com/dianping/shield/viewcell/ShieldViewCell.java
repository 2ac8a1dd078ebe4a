package com.dianping.shield.viewcell;

import android.content.Context;

import com.dianping.agentsdk.framework.AgentHost;

/**
 * The cells of an agent, made in a context; one view type unless told otherwise.
 */
public abstract class ShieldViewCell implements AgentHost {
    private final Context context;

    public ShieldViewCell(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
