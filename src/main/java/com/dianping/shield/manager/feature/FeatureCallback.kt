/*
 * Declares the callbacks a feature uses to bind a NodeBinding and to replace sections.
 */
package com.dianping.shield.manager.feature

import com.dianping.shield.node.cellnode.NodeBinding
import com.dianping.shield.node.cellnode.Section

interface FeatureCallback {
    fun bindNodeAdapter(nodeBinding: NodeBinding)
    fun setSections(sections: ArrayList<Section>)
}
