package com.dianping.shield.node.processor.impl.row

import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.useritem.RowItem

class RowTitleProcessor : RowProcessor() {

    override fun processRow(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        // Copies the item title onto the row; returning false means this step never intercepts.
        shieldRow.setTitle(rowItem.title)
        return false
    }
}
