/*
 * Registers an expose callback on a row only when the row's section carries a row expose listener,
 * and that callback forwards each expose event to the listener along with the row it was built
 * for.
 */
package com.dianping.shield.node.processor.impl.row

import com.dianping.shield.entity.ExposeInfo
import com.dianping.shield.node.cellnode.CellLocation
import com.dianping.shield.node.cellnode.ExposeCallback
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.useritem.RowItem

class RowExposeProcessor : RowProcessor() {
    override fun processRow(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        if (shieldRow.shieldSection?.rowExposeListener != null) {
            // The list is created on first need, so an existing list keeps the callbacks already
            // in it.
            if (shieldRow.exposeCallbacks == null) {
                shieldRow.exposeCallbacks = arrayListOf()
            }
            shieldRow.exposeCallbacks?.add(RowExposeCallback(shieldRow))
        }
        return false
    }

    internal class RowExposeCallback(
            internal val shieldRow: ShieldRow) : ExposeCallback<ShieldRow> {
        override fun invoke(position: Int, row: ShieldRow?, oldLocation: CellLocation?, newLocation: CellLocation?, exposeInfo: ExposeInfo) {
            // Ignores the position, row and old location it is handed and reports the captured row
            // instead; a null newLocation throws here.
            shieldRow.shieldSection?.rowExposeListener?.invoke(shieldRow, newLocation!!, exposeInfo)
        }
    }
}
