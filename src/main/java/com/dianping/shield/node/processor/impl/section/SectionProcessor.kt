package com.dianping.shield.node.processor.impl.section

import com.dianping.shield.node.cellnode.ShieldSection
import com.dianping.shield.node.processor.Processor
import com.dianping.shield.node.useritem.SectionItem

abstract class SectionProcessor : Processor() {
    override fun process(vararg obj: Any): Boolean {
        var interceptFlag = false
        // Any other argument count, order or type skips processSection and yields false, so
        // mismatched input never intercepts.
        if (obj.size == 2 && obj[0] is SectionItem && obj[1] is ShieldSection) {
            val sectionItem = obj[0] as SectionItem
            val shieldSection = obj[1] as ShieldSection
            interceptFlag = processSection(sectionItem, shieldSection)
        }
        return interceptFlag
    }

    protected abstract fun processSection(sectionItem: SectionItem, shieldSection: ShieldSection): Boolean
}
