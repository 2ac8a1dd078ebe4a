package com.dianping.shield.node.cellnode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The page's nodes in order; maps a global cell position to a node and a position in it.
 */
public class SectionTree {
    private final ArrayList<TreeNode> nodes = new ArrayList<>();
    private final ArrayList<TreeListener> listeners = new ArrayList<>();
    private final RootNode sender = new RootNode();

    public SectionTree(List<? extends TreeNode> nodes) {
        this.nodes.addAll(nodes);
    }

    public int getCount() {
        int count = 0;
        for (TreeNode node : nodes) {
            count += node.getCount();
        }
        return count;
    }

    /**
     * The node holding global position {@code index} and the position within it, or null.
     */
    public Location findLocation(int index) {
        if (index < 0) {
            return null;
        }
        int pos = index;
        for (TreeNode node : nodes) {
            if (pos < node.getCount()) {
                return new Location(node, pos);
            }
            pos -= node.getCount();
        }
        return null;
    }

    /**
     * The global position of the node's first cell, or -1 when it is not in the tree.
     */
    public int indexOf(TreeNode node) {
        int start = 0;
        for (TreeNode n : nodes) {
            if (n == node) {
                return start;
            }
            start += n.getCount();
        }
        return -1;
    }

    public void clear() {
        int count = getCount();
        nodes.clear();
        if (count > 0) {
            for (TreeListener l : new ArrayList<>(listeners)) {
                l.onRangeRemoved(sender, 0, count);
            }
        }
    }

    public void addAll(Collection<? extends TreeNode> added) {
        int start = getCount();
        nodes.addAll(added);
        int count = getCount() - start;
        if (count > 0) {
            for (TreeListener l : new ArrayList<>(listeners)) {
                l.onRangeInserted(sender, start, count);
            }
        }
    }

    public void addListener(TreeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TreeListener listener) {
        listeners.remove(listener);
    }

    public static class Location {
        public final TreeNode node;
        public final int index;

        public Location(TreeNode node, int index) {
            this.node = node;
            this.index = index;
        }
    }
}
