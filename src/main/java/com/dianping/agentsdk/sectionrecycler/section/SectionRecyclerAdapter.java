/*
 * Fixes SectionAdapter's holder type to BasicHolder, a holder that only wraps an item view, and
 * keeps the constructor's context for subclasses.
 */
package com.dianping.agentsdk.sectionrecycler.section;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A section adapter whose holders are plain BasicHolders.
 */
public abstract class SectionRecyclerAdapter extends SectionAdapter<SectionRecyclerAdapter.BasicHolder> {
    /**
     * Set once by the constructor and left for subclasses to read.
     */
    protected Context mContext;

    public SectionRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    public static class BasicHolder extends RecyclerView.ViewHolder {
        public BasicHolder(View itemView) {
            super(itemView);
        }
    }
}
