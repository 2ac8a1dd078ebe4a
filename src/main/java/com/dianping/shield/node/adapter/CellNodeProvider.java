/*
 * An indexed source of cell nodes that also accepts observers of its changes.
 */
package com.dianping.shield.node.adapter;

import com.dianping.shield.node.cellnode.CellNode;

public interface CellNodeProvider {
    int getCount();

    CellNode getCellAt(int index);

    void registerObserver(NodeDataObserver observer);
}
