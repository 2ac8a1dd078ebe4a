/*
 * Maps a position inside one section to its CellNode, creating rows and cells only when they are
 * first asked for. The section's cell counts, one per row slot, drive both the total and the
 * lookup. A missing row comes from the section's lazy loader and a missing cell is filled from its
 * row's item, and both are stored back so later lookups reuse them.
 */
package com.dianping.shield.node.cellnode;

import com.dianping.shield.node.useritem.RowItem;

import java.util.List;

/**
 * A section in the tree: its cells are its rows' cells in order, built on first use.
 */
public class SectionNode extends TreeNode {
    public final ShieldSection section;

    public SectionNode(ShieldSection section) {
        this.section = section;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (CellCount c : section.getCellCountList()) {
            count += c.countInRow;
        }
        return count;
    }

    /**
     * The cell at {@code index} within this section, or null past its end.
     */
    public CellNode cellAt(int index) {
        List<CellCount> counts = section.getCellCountList();
        int slot = 0;
        int pos = index;
        // Walks the slots and subtracts each slot's count; with counts 1, 3, 2 and index 2, slot 0
        // leaves pos 1 and the walk stops at slot 1, position 1.
        while (slot < counts.size() && pos >= counts.get(slot).countInRow) {
            pos -= counts.get(slot).countInRow;
            slot++;
        }
        if (index < 0 || slot >= counts.size() || section.shieldRows == null) {
            return null;
        }
        ShieldRow row = section.shieldRows.get(slot);
        if (row == null) {
            row = section.getLazyLoader().loadRow(section.hasHeader ? slot - 1 : slot, section);
            section.shieldRows.set(slot, row);
        }
        CellNode node = row.cellNodeList.get(pos);
        if (node == null) {
            node = new CellNode();
            node.shieldRow = row;
            node.rowItem = row.rowItem;
            node.positionInRow = pos;
            RowItem item = row.rowItem;
            node.data = item != null && item.cellNodeList != null && pos < item.cellNodeList.size() ? item.cellNodeList.get(pos) : null;
            node.initialized = true;
            row.cellNodeList.set(pos, node);
        }
        return node;
    }
}
