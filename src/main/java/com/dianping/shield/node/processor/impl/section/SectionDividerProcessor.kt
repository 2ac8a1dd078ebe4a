package com.dianping.shield.node.processor.impl.section

import com.dianping.shield.node.cellnode.ShieldSection
import com.dianping.shield.node.useritem.SectionItem

class SectionDividerProcessor : SectionProcessor() {

    override fun processSection(sectionItem: SectionItem, shieldSection: ShieldSection): Boolean {
        // Copies the divider show type as given; this step never intercepts.
        shieldSection.dividerShowType = sectionItem.dividerShowType
        return false
    }
}
