package com.dianping.shield.node.adapter.hotzone;

import com.dianping.shield.node.cellnode.CellNode;

/**
 * A cell and where it lies against the hot zone.
 */
public class HotZoneEntry {
    public CellNode cellNode;
    public HotZoneType hotZoneType;

    public HotZoneEntry(CellNode cellNode, HotZoneType hotZoneType) {
        this.cellNode = cellNode;
        this.hotZoneType = hotZoneType;
    }
}
