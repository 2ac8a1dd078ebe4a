/*
 * Wraps another section adapter and passes every question about sections, rows, view types, cell
 * types, holder creation and dividers straight to it, so the wrapper shows exactly what the
 * wrapped adapter shows until a subclass overrides a method. Binding goes through the public
 * onBindViewHolder, and the two link-type methods return null, leaving those choices to
 * subclasses. The wrapped adapter and the feature value are fixed at construction and shared with
 * subclasses through protected fields.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.HeaderFooterProvider;
import com.dianping.agentsdk.sectionrecycler.section.SectionAgentAdapter;
import com.dianping.shield.entity.CellType;

/**
 * Wraps a module's piece adapter to change how it is laid out; {@code feature} is what the
 * wrapper is told about the module.
 */
public class WrapperPieceAdapter<T> extends SectionAgentAdapter {
    protected SectionAgentAdapter pieceAdapter;
    protected T feature;

    public WrapperPieceAdapter(Context context, SectionAgentAdapter pieceAdapter, T feature) {
        super(context);
        this.pieceAdapter = pieceAdapter;
        this.feature = feature;
    }

    @Override
    public int getSectionCount() {
        return pieceAdapter.getSectionCount();
    }

    @Override
    public int getRowCount(int section) {
        return pieceAdapter.getRowCount(section);
    }

    @Override
    public int getSectionItemViewType(int section, int row) {
        return pieceAdapter.getSectionItemViewType(section, row);
    }

    @Override
    public CellType getCellType(int section, int row) {
        return pieceAdapter.getCellType(section, row);
    }

    @Override
    public BasicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return pieceAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(BasicHolder holder, int section, int row) {
        // Binding is routed through the public onBindViewHolder, so a subclass that overrides only
        // that method changes binding; the default hands the holder, section and row to the
        // wrapped adapter unchanged.
        onBindViewHolder(holder, section, row);
    }

    public void onBindViewHolder(BasicHolder holder, int section, int row) {
        pieceAdapter.onBindItemViewHolder(holder, section, row);
    }

    public HeaderFooterProvider.PreviousLinkType getPreviousLinkType(int section) {
        // Returns no link type for any section; the wrapped adapter is not asked, so a subclass
        // has to override this to give one.
        return null;
    }

    public HeaderFooterProvider.NextLinkType getNextLinkType(int section) {
        return null;
    }

    public boolean hasTopDivider(int section, int row) {
        // Divider answers come from the wrapped adapter's showTopDivider and showBottomDivider, so
        // the wrapper keeps its piece's dividers for the same section and row.
        return pieceAdapter.showTopDivider(section, row);
    }

    public boolean hasBottomDivider(int section, int row) {
        return pieceAdapter.showBottomDivider(section, row);
    }
}
