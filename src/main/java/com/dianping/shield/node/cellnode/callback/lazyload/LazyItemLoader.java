package com.dianping.shield.node.cellnode.callback.lazyload;

import com.dianping.shield.node.processor.ProcessorHolder;
import com.dianping.shield.node.useritem.RowItem;

/**
 * Body rows that all come from one row item (a section of lazyRowCount equal rows).
 */
public class LazyItemLoader extends LazyListLoader {
    private final RowItem rowItem;

    public LazyItemLoader(RowItem rowItem, ProcessorHolder processorHolder) {
        super(null, processorHolder);
        this.rowItem = rowItem;
    }

    @Override
    protected RowItem itemAt(int rowIndex) {
        return rowItem;
    }
}
