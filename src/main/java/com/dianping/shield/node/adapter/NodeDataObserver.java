/*
 * Callbacks for changes to an indexed node list: a full refresh, or ranges inserted, removed or
 * moved.
 */
package com.dianping.shield.node.adapter;

public interface NodeDataObserver {
    void onDataChanged();

    void onItemRangeInserted(int startIndex, int numberOfItems);

    void onItemRangeRemoved(int startIndex, int numberOfItems);

    void onItemRangeMoved(int startIndex, int numberOfItems);
}
