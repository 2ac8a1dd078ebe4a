package com.dianping.shield.node.processor.impl.row

import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.useritem.RowItem

class RowSubtitleProcessor : RowProcessor() {

    override fun processRow(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        // Copies the item subtitle onto the row; this step never intercepts.
        shieldRow.setSubTitle(rowItem.subTitle)
        return false
    }
}
