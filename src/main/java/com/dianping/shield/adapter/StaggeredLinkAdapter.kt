/*
 * Adapts a wrapped section adapter to a StaggeredGridLayoutManager by deciding, for each cell,
 * whether it spans the full row, using the column count that the feature reports for each section.
 * When that count is above 1, the section's links to neighbouring sections and its top and bottom
 * dividers are overridden. Otherwise those decisions fall back to the parent adapter. With a null
 * feature, every cell spans the full row and the other decisions come from the parent adapter.
 */
package com.dianping.shield.adapter

import android.content.Context
import android.support.v7.widget.StaggeredGridLayoutManager
import com.dianping.agentsdk.adapter.WrapperPieceAdapter
import com.dianping.agentsdk.framework.HeaderFooterProvider
import com.dianping.agentsdk.sectionrecycler.section.SectionAgentAdapter
import com.dianping.agentsdk.sectionrecycler.section.SectionRecyclerAdapter
import com.dianping.shield.entity.CellType
import com.dianping.shield.feature.ColumnCountFeature

class StaggeredLinkAdapter(context: Context, pieceAdapter: SectionAgentAdapter, mTransferParams: ColumnCountFeature?) : WrapperPieceAdapter<ColumnCountFeature>(context, pieceAdapter, mTransferParams) {

    private var layoutManager: StaggeredGridLayoutManager? = null

    fun setLayoutManager(layoutManager: StaggeredGridLayoutManager?) {
        this.layoutManager = layoutManager
    }

    override fun onBindViewHolder(sectionHolder: SectionRecyclerAdapter.BasicHolder?,
                            sectionIndex: Int,
                            cellIndex: Int) {
        // Layout params are replaced after the parent binds: the item view's existing params are
        // copied into a staggered LayoutParams so only the span flag changes. Example: in a
        // section with column count 2, a NORMAL cell gets setFullSpan(false) and shares the row.
        // Any other cell type there, or any NORMAL cell in a one-column section, spans the whole
        // row. A LOADING_MORE cell never spans when a feature is set.
        super.onBindViewHolder(sectionHolder, sectionIndex, cellIndex)
        // loading-more cells and normal cells of multi-column sections do not span the full row
        if (feature != null && (getCellType(sectionIndex, cellIndex) == CellType.LOADING_MORE || feature.getColumnCount(sectionIndex) > 1 && getCellType(sectionIndex, cellIndex) == CellType.NORMAL)) {
            val stagLayoutParams = StaggeredGridLayoutManager.LayoutParams(sectionHolder?.itemView?.layoutParams)
            stagLayoutParams.setFullSpan(false)
            sectionHolder?.itemView?.layoutParams = stagLayoutParams
        } else {
            val stagLayoutParams = StaggeredGridLayoutManager.LayoutParams(sectionHolder?.itemView?.layoutParams)
            stagLayoutParams.setFullSpan(true)
            sectionHolder?.itemView?.layoutParams = stagLayoutParams
        }
    }

    /**
     * Multi-column sections always return LINK_TO_PREVIOUS here and LINK_TO_NEXT below, whatever
     * the parent would choose.
     */
    override fun getPreviousLinkType(section: Int): HeaderFooterProvider.PreviousLinkType? =
            if (feature != null && feature.getColumnCount(section) > 1) {
                HeaderFooterProvider.PreviousLinkType.LINK_TO_PREVIOUS
            } else {
                super.getPreviousLinkType(section)
            }

    override fun getNextLinkType(section: Int): HeaderFooterProvider.NextLinkType? =
            if (feature != null && feature.getColumnCount(section) > 1) {
                HeaderFooterProvider.NextLinkType.LINK_TO_NEXT
            } else {
                super.getNextLinkType(section)
            }


    /**
     * Dividers are turned off above and below every item of a multi-column section.
     */
    override fun hasTopDivider(section: Int, item: Int): Boolean =
            if (feature != null && feature.getColumnCount(section) > 1) {
                false
            } else {
                super.hasTopDivider(section, item)
            }

    override fun hasBottomDivider(section: Int, item: Int): Boolean =
            if (feature != null && feature.getColumnCount(section) > 1) {
                false
            } else {
                super.hasBottomDivider(section, item)
            }
}
