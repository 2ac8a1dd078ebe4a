package com.dianping.shield.node.processor.impl.section

import com.dianping.shield.entity.ExposeInfo
import com.dianping.shield.node.cellnode.CellLocation
import com.dianping.shield.node.cellnode.ExposeCallback
import com.dianping.shield.node.cellnode.ShieldSection
import com.dianping.shield.node.useritem.SectionItem

class SectionExposeProcessor : SectionProcessor() {
    override fun processSection(sectionItem: SectionItem, shieldSection: ShieldSection): Boolean {
        if (shieldSection.cellInfo?.sectionExposeListener != null) {
            // The list is created on first need, so an existing list keeps the callbacks already
            // in it.
            if (shieldSection.exposeCallbacks == null) {
                shieldSection.exposeCallbacks = arrayListOf()
            }

            shieldSection.exposeCallbacks?.add(SectionExposeCallback(shieldSection))
        }
        return false
    }

    internal class SectionExposeCallback(
            internal val shieldSection: ShieldSection) : ExposeCallback<ShieldSection> {
        override fun invoke(position: Int, section: ShieldSection?, oldLocation: CellLocation?, newLocation: CellLocation?, exposeInfo: ExposeInfo) {
            // Reports the captured section rather than the section argument; a null newLocation
            // throws here.
            shieldSection.cellInfo?.sectionExposeListener?.invoke(shieldSection, newLocation!!, exposeInfo)
        }
    }
}
