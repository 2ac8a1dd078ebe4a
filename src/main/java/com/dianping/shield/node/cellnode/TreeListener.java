package com.dianping.shield.node.cellnode;

/**
 * Told when a range of global cell positions of the tree changes.
 */
public interface TreeListener {
    void onRangeChanged(TreeNode sender, int start, int newCount, int oldCount);

    void onRangeInserted(TreeNode sender, int start, int count);

    void onRangeRemoved(TreeNode sender, int start, int count);

    void onRangeMoved(TreeNode sender, int start, int count);
}
