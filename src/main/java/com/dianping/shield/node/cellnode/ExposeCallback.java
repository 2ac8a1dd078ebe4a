package com.dianping.shield.node.cellnode;

import com.dianping.shield.entity.ExposeInfo;

/**
 * Fired when a row or section (T) is exposed at an adapter position.
 */
public interface ExposeCallback<T> {
    void invoke(int position, T item, CellLocation oldLocation, CellLocation newLocation, ExposeInfo exposeInfo);
}
