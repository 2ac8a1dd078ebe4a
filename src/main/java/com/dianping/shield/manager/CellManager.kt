/*
 * Maps flat list positions to cell nodes held in a tree of sections and passes tree changes on to
 * registered observers. getCellAt reads a position-indexed cache first; on a miss it asks the
 * section tree for the owning section and offset, then stores the result. setSections swaps the
 * tree contents and resets the cache. After that, the inner listener keeps the cache slots in step
 * with the tree by adding or dropping null slots for each changed range before notifying
 * observers.
 */
package com.dianping.shield.manager

import com.dianping.shield.node.adapter.CellNodeProvider
import com.dianping.shield.node.adapter.NodeDataObserver
import com.dianping.shield.node.cellnode.CellNode
import com.dianping.shield.node.cellnode.RootNode
import com.dianping.shield.node.cellnode.SectionNode
import com.dianping.shield.node.cellnode.SectionTree
import com.dianping.shield.node.cellnode.TreeListener
import com.dianping.shield.node.cellnode.TreeNode
import com.dianping.shield.node.processor.ProcessorHolder
import com.dianping.shield.utils.CellList

class CellManager(private val holder: ProcessorHolder): CellNodeProvider {

    private val rootNode = RootNode()
    var sectionTree = SectionTree(listOf(rootNode))
        private set
    /**
     * One slot per flat position; a null slot means the cell has not been resolved yet.
     */
    var cellCache: CellList<CellNode?> = CellList()
        private set
    private var observers = ArrayList<NodeDataObserver>()
    private val listener = CellNodeListener()

    override fun getCount(): Int {
        return sectionTree.count
    }

    override fun getCellAt(index: Int): CellNode? {
        var node: CellNode? = null
        if (index < cellCache.size) {
            node = cellCache[index]
        }

        // A cached node is reused only once it is initialized; otherwise it is looked up again.
        if (node != null && node.initialized) {
            return node
        }

        val location = sectionTree.findLocation(index)
        val sectionNode = location?.node as? SectionNode
        // With no location, sectionNode is null and the offset is 0, so null is cached for this
        // index.
        val relativeSectionIndex = location?.index ?: 0

        node = sectionNode?.cellAt(relativeSectionIndex)
        // Rebuild the cache when its size no longer matches the tree
        if (cellCache.size != count) {
            // For example, with count 5 and a cache of size 3, all entries are dropped for five
            // nulls before this index is written.
            cellCache = CellList(arrayOfNulls<CellNode?>(count).asList())
        }

        cellCache[index] = node
        return node
    }

    fun indexOfSection(section: SectionNode): Int {
        return sectionTree.indexOf(section)
    }

    fun setSections(sections: ArrayList<SectionNode>){
        // The listener is detached so that clear and addAll send no per-range events; a single
        // onDataChanged follows instead.
        sectionTree.removeListener(listener)
        sectionTree.clear()
        sectionTree.addAll(sections)
        sectionTree.addListener(listener)
        cellCache = CellList(arrayOfNulls<CellNode?>(count).asList())
        observers.forEach {
            it.onDataChanged()
        }
    }

    override fun registerObserver(observer: NodeDataObserver) {
        observers.add(observer)
    }

    inner class CellNodeListener: TreeListener {
        override fun onRangeChanged(sender: TreeNode, start: Int, newCount: Int, oldCount: Int) {
            // For example, with start 2, oldCount 3 and newCount 1, slots 2 to 4 are removed and
            // one null is inserted at 2.
            cellCache.removeRange(start, start + oldCount)
            cellCache.addAll(start, arrayOfNulls<CellNode?>(newCount).asList())
            observers.forEach {
                it.onDataChanged()
            }
        }

        override fun onRangeInserted(sender: TreeNode, start: Int, count: Int) {
            cellCache.addAll(start, arrayOfNulls<CellNode?>(count).asList())
            observers.forEach {
                it.onItemRangeInserted(start, count)
            }
        }

        override fun onRangeRemoved(sender: TreeNode, start: Int, count: Int) {
            cellCache.removeRange(start, start + count)
            observers.forEach {
                it.onItemRangeRemoved(start, count)
            }
        }

        override fun onRangeMoved(sender: TreeNode, start: Int, count: Int) {
            // The moved slots are reset to null so they are resolved again at their new positions.
            cellCache.removeRange(start, start + count)
            cellCache.addAll(start, arrayOfNulls<CellNode?>(count).asList())
            observers.forEach {
                it.onItemRangeMoved(start, count)
            }
        }

    }
}
