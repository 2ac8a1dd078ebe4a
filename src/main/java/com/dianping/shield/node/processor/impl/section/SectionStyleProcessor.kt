package com.dianping.shield.node.processor.impl.section

import com.dianping.shield.node.cellnode.ShieldSection
import com.dianping.shield.node.useritem.SectionItem

class SectionStyleProcessor : SectionProcessor() {

    override fun processSection(sectionItem: SectionItem, shieldSection: ShieldSection): Boolean {
        // All six paddings are copied as given, overwriting earlier values on each pass.
        shieldSection.paddingHead = sectionItem.paddingHead
        shieldSection.paddingTail = sectionItem.paddingTail
        shieldSection.paddingLeft = sectionItem.paddingLeft
        shieldSection.paddingTop = sectionItem.paddingTop
        shieldSection.paddingRight = sectionItem.paddingRight
        shieldSection.paddingBottom = sectionItem.paddingBottom
        return false
    }
}
