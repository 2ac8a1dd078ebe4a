package com.dianping.shield.node.cellnode;

/**
 * The anchor a section tree starts with; it holds no cells itself.
 */
public class RootNode extends TreeNode {
    @Override
    public int getCount() {
        return 0;
    }
}
