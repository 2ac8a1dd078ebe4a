package com.dianping.shield.node.processor.impl.row

import com.dianping.shield.node.adapter.hotzone.HotZone
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.useritem.HotZoneItem
import com.dianping.shield.node.useritem.RowItem

class RowHotZoneProcessor : RowProcessor() {
    override fun processRow(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        // A fresh list replaces any earlier one, so running this step again rebuilds the zones
        // rather than appending to them.
        shieldRow.setHotZoneList(arrayListOf())
        shieldRow.hotZoneList?.let { list ->
            rowItem.hotZoneList?.let { hotZoneList ->
                hotZoneList.filter { it.interactionList != null && !it.interactionList!!.isEmpty() }
                        .forEach { hotZoneItem ->
                            var hotZone = HotZone()
                            hotZone.rect = hotZoneItem.rect
                            hotZone.scale = hotZoneItem.scale
                            // Items whose interaction list is null or empty were filtered out
                            // above, so each added zone carries exactly one callback.
                            hotZone.callbackList = arrayListOf()
                            hotZone.callbackList.add(HotZoneCallback(hotZoneItem, list, this, rowItem))
                            list.add(hotZone)
                        }
            }
        }
        return false
    }

    // Callback bound to one hot zone item of a row.
    class HotZoneCallback internal constructor(internal val item: HotZoneItem, internal val list: ArrayList<HotZone>, internal val rowProcessor: RowHotZoneProcessor, internal val rowItem: RowItem)
}
