package com.dianping.shield.node.cellnode.callback.lazyload;

import com.dianping.shield.node.cellnode.ShieldRow;
import com.dianping.shield.node.cellnode.ShieldSection;

/**
 * Builds a section's body rows only when they are first shown.
 */
public interface LazyLoader {
    int getCellCount(int rowIndex, ShieldSection section);

    ShieldRow loadRow(int rowIndex, ShieldSection section);
}
