package com.dianping.shield.node.processor.impl.row

import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.useritem.RowItem

class RowFooterProcessor : RowProcessor() {
    override fun processRow(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        // Copies the item's cell object onto the row; this step never intercepts.
        shieldRow.setCellObject(rowItem.cellObject)
        return false
    }
}
