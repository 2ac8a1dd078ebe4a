/*
 * Adds to SectionRecyclerAdapter a set of abstract queries that a subclass must answer for every
 * position. Per section, it reports the float height and drawable of the gap above and below. Per
 * row, it reports whether the top and bottom dividers are shown, their drawables, and whether each
 * is offset and by which Rect. The class keeps no state beyond the context it passes up.
 */
package com.dianping.agentsdk.sectionrecycler.section;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A section adapter that also says how each section's header and footer gaps and each row's
 * dividers look.
 */
public abstract class BaseSectionAdapter<T> extends SectionRecyclerAdapter implements CellProvider {

    public BaseSectionAdapter(Context context) {
        super(context);
    }

    public abstract float getSectionHeaderHeight(int section);

    public abstract Drawable getSectionHeaderDrawable(int section);

    public abstract float getSectionFooterHeight(int section);

    public abstract Drawable getSectionFooterDrawable(int section);

    public abstract boolean needsTopDividerOffset(int section, int row);

    public abstract boolean needsBottomDividerOffset(int section, int row);

    public abstract Drawable getTopDivider(int section, int row);

    public abstract Drawable getBottomDivider(int section, int row);

    public abstract Rect getTopDividerOffset(int section, int row);

    public abstract Rect getBottomDividerOffset(int section, int row);

    public abstract boolean showTopDivider(int section, int row);

    public abstract boolean showBottomDivider(int section, int row);
}
