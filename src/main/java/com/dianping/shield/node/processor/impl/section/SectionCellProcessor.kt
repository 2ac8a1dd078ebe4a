package com.dianping.shield.node.processor.impl.section

import com.dianping.shield.node.cellnode.CellCount
import com.dianping.shield.node.cellnode.CellNode
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.cellnode.ShieldSection
import com.dianping.shield.node.cellnode.callback.lazyload.LazyItemLoader
import com.dianping.shield.node.cellnode.callback.lazyload.LazyListLoader
import com.dianping.shield.node.processor.ProcessorHolder
import com.dianping.shield.node.useritem.SectionItem
import com.dianping.shield.entity.CellType
import com.dianping.shield.utils.ShieldArrayList

class SectionCellProcessor(private val processorHolder: ProcessorHolder) : SectionProcessor() {

    override fun processSection(sectionItem: SectionItem, shieldSection: ShieldSection): Boolean {
        shieldSection.getCellCountList().clear()
        // Body row count is lazyRowCount in lazy mode, otherwise the row list size, or 0 when that
        // list is null.
        var rowCount = if (sectionItem.lazyFlag) {
            sectionItem.lazyRowCount
        } else {
            sectionItem.rowList?.size ?: 0
        }
        shieldSection.rowsConfigured = true
        // In lazy mode a null lazyRowItem installs no loader, so body counts come from any loader
        // set earlier or fall to 0.
        if (sectionItem.lazyFlag) {
            sectionItem.lazyRowItem?.let { itemConfig ->
                shieldSection.setLazyLoader(LazyItemLoader(itemConfig, processorHolder))
            }
        } else {
            sectionItem.rowList?.let { itemConfig ->
                shieldSection.setLazyLoader(LazyListLoader(itemConfig, processorHolder))
            }
        }
        // The header and footer each take one extra slot; for example, 3 body rows with both give
        // rowCount 5.
        if (sectionItem.header != null) {
            shieldSection.hasHeader = true
            rowCount++
        }
        if (sectionItem.footer != null) {
            shieldSection.hasFooter = true
            rowCount++
        }
        // Slots are allocated only when the section has no row list yet; new slots start null, and
        // body slots stay null here.
        if (shieldSection.shieldRows == null) {
            shieldSection.shieldRows = ShieldArrayList(arrayOfNulls<ShieldRow>(rowCount).asList())
        }

        sectionItem.header?.let { headerItem ->
            shieldSection.shieldRows?.let { rowList ->
                val shieldRow = ShieldRow()
                shieldRow.shieldSection = shieldSection
                shieldRow.cellType = CellType.HEADER
                shieldRow.cellName = shieldSection.cellInfo?.name
                // The node list is sized to the item's node count but filled with nulls, so its
                // size already gives the header's cell count.
                shieldRow.cellNodeList = ArrayList(arrayOfNulls<CellNode>(headerItem.cellNodeList?.size
                        ?: 0).asList())
                processorHolder.getRowProcessor().startProcess(headerItem, shieldRow)
                rowList[0] = shieldRow
            }
        }

        sectionItem.footer?.let { footerItem ->
            shieldSection.shieldRows?.let { rowList ->
                val footerIndex = rowCount - 1
                val shieldRow = ShieldRow()
                shieldRow.shieldSection = shieldSection
                shieldRow.cellType = CellType.FOOTER
                shieldRow.cellName = shieldSection.cellInfo?.name
                shieldRow.cellNodeList = ArrayList(arrayOfNulls<CellNode>(footerItem.cellNodeList?.size
                        ?: 0).asList())
                processorHolder.getRowProcessor().startProcess(footerItem, shieldRow)
                rowList[footerIndex] = shieldRow
            }
        }

        val cellCountList = mutableListOf<CellCount>()
        for (i in 0 until rowCount) {
            val cellCount = CellCount()
            if (i == 0 && shieldSection.hasHeader) {
                //header
                cellCount.countInRow = shieldSection.shieldRows?.get(0)?.cellNodeList?.size ?: 0
            } else if (i == rowCount - 1 && shieldSection.hasFooter) {
                //footer
                cellCount.countInRow = shieldSection.shieldRows?.get(rowCount - 1)?.cellNodeList?.size ?: 0
            } else {
                // body rows are counted by the lazy loader, skipping the header slot
                val rowIndex = if (shieldSection.hasHeader) {
                    // With a header, slot i maps to body index i - 1, so in the 5-slot example
                    // slots 1 to 3 ask the loader about rows 0 to 2.
                    i - 1
                } else {
                    i
                }
                cellCount.countInRow = shieldSection.getLazyLoader()?.getCellCount(rowIndex, shieldSection) ?: 0
            }
            cellCountList.add(cellCount)
        }
        shieldSection.getCellCountList().addAll(cellCountList)
        shieldSection.sectionKey = sectionItem.sectionKey

        return false
    }
}
