/*
 * Flattens sections, each holding rows, into the single position range a RecyclerView adapter
 * expects. Subclasses supply getSectionCount, getRowCount and onBindItemViewHolder. Item count,
 * view type, item id and binding are all derived by walking the sections in order and turning a
 * flat position into a (section, row) pair through resolvePosition. Those walks repeat on every
 * call, so each costs time linear in the section count, and row counts must stay stable between
 * change notifications. The attached RecyclerView is kept only while attached, and a binding flag
 * is raised only during a row bind.
 */
package com.dianping.agentsdk.sectionrecycler.section;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;

import java.util.List;

public abstract class SectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected boolean binding;
    protected RecyclerView recyclerView;

    public SectionAdapter() {
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Cleared on detach so the adapter stops holding a view it no longer serves.
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public final int getItemViewType(int position) {
        Pair<Integer, Integer> pair = this.resolvePosition(position);
        // Positions outside every section fall back to view type 0, the same value the default
        // getSectionItemViewType returns.
        return pair != null ? this.getSectionItemViewType(pair.first, pair.second) : 0;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Pair<Integer, Integer> pair = this.resolvePosition(position);
        if (pair != null) {
            // isBinding reports true only between these two lines, so code reached from
            // onBindItemViewHolder can tell that it runs inside a bind.
            this.binding = true;
            this.onBindItemViewHolder(holder, pair.first, pair.second);
            this.binding = false;
        }

    }

    public boolean isBinding() {
        return this.binding;
    }

    // Maps a flat adapter position to (section, row); null if out of range.
    public Pair<Integer, Integer> resolvePosition(int position) {
        int sectionCount = this.getSectionCount();
        if (sectionCount > 0) {
            int pos = position;

            for(int i = 0; i < sectionCount; ++i) {
                int rowCount = this.getRowCount(i);
                // Empty sections never match because pos is not below 0; with row counts {2,0,3},
                // position 3 becomes 1 after section 0, passes section 1, and resolves to (2,1).
                if (pos < rowCount) {
                    return new Pair<>(i, pos);
                }

                pos -= rowCount;
            }
        }

        return null;
    }

    @Override
    public final int getItemCount() {
        int itemCount = 0;
        int sectionCount = this.getSectionCount();
        if (sectionCount > 0) {
            for(int i = 0; i < sectionCount; ++i) {
                itemCount += this.getRowCount(i);
            }
        }

        return itemCount;
    }

    @Override
    public final long getItemId(int position) {
        Pair<Integer, Integer> pair = this.resolvePosition(position);
        // Unresolved positions use the position itself as their id.
        return pair != null ? this.getSectionItemId(pair.first, pair.second) : position;
    }

    // Counts the rows that precede (section, row) across all sections.
    public long getSectionItemId(int section, int row) {
        // With row counts {3,2}, (1,1) counts 3 rows from section 0 plus 1 in section 1, giving 4,
        // the same as that row's flat position; a row past the end of its section is capped at
        // that section's row count.
        long id = 0L;

        for(int i = 0; i < this.getSectionCount(); ++i) {
            int j;
            if (i < section) {
                for(j = 0; j < this.getRowCount(i); ++j) {
                    ++id;
                }
            } else if (i == section) {
                for(j = 0; j < this.getRowCount(i); ++j) {
                    if (j < row) {
                        ++id;
                    }
                }
            }
        }

        return id;
    }

    public int getSectionItemViewType(int section, int row) {
        return 0;
    }

    public abstract void onBindItemViewHolder(VH holder, int section, int row);

    public abstract int getSectionCount();

    public abstract int getRowCount(int section);
}
