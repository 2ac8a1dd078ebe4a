package com.dianping.shield.node.cellnode;

import com.dianping.shield.node.useritem.RowItem;

/**
 * One cell of the page: its row, the module's row item, its place in the row and its data.
 */
public class CellNode {
    public boolean initialized;
    public ShieldRow shieldRow;
    public RowItem rowItem;
    public int positionInRow;
    public Object data;
}
