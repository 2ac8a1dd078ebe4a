package com.dianping.shield.node.cellnode;

/**
 * A node of the page's section tree; it covers getCount() cells.
 */
public abstract class TreeNode {
    public abstract int getCount();
}
