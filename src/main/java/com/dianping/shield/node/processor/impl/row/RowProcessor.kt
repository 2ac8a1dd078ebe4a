package com.dianping.shield.node.processor.impl.row

import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.Processor
import com.dianping.shield.node.useritem.RowItem

abstract class RowProcessor : Processor() {
    override fun process(vararg obj: Any): Boolean {
        var interceptFlag = false
        // Any other argument count, order or type skips processRow and returns false.
        if (obj.size == 2 && obj[0] is RowItem && obj[1] is ShieldRow) {
            val rowItem = obj[0] as RowItem
            val shieldRow = obj[1] as ShieldRow
            interceptFlag = processRow(rowItem, shieldRow)
        }
        return interceptFlag
    }

    protected abstract fun processRow(rowItem: RowItem, shieldRow: ShieldRow): Boolean
}
