/*
 * Builds a section's body rows on demand from row items, fetched by body index through itemAt so a
 * subclass can supply them another way. Each built row is linked to its section, named after the
 * section's cell info and given one empty slot per cell of its item. It is then run through the
 * holder's row chain, which fills in the rest from the item.
 */
package com.dianping.shield.node.cellnode.callback.lazyload;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.node.cellnode.CellNode;
import com.dianping.shield.node.cellnode.ShieldRow;
import com.dianping.shield.node.cellnode.ShieldSection;
import com.dianping.shield.node.processor.ProcessorHolder;
import com.dianping.shield.node.useritem.RowItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Body rows from a list of row items, one item a row.
 */
public class LazyListLoader implements LazyLoader {
    protected final ProcessorHolder processorHolder;
    private final List<RowItem> rowItems;

    public LazyListLoader(List<RowItem> rowItems, ProcessorHolder processorHolder) {
        this.rowItems = rowItems;
        this.processorHolder = processorHolder;
    }

    protected RowItem itemAt(int rowIndex) {
        return rowItems.get(rowIndex);
    }

    @Override
    public int getCellCount(int rowIndex, ShieldSection section) {
        RowItem item = itemAt(rowIndex);
        return item.cellNodeList != null ? item.cellNodeList.size() : 0;
    }

    @Override
    public ShieldRow loadRow(int rowIndex, ShieldSection section) {
        RowItem item = itemAt(rowIndex);
        ShieldRow row = new ShieldRow();
        row.shieldSection = section;
        row.cellType = CellType.NORMAL;
        row.cellName = section.cellInfo != null ? section.cellInfo.name : null;
        // Null slots let SectionNode.cellAt create each cell on first use at its position.
        row.cellNodeList = new ArrayList<>(Collections.<CellNode>nCopies(getCellCount(rowIndex, section), null));
        processorHolder.getRowProcessor().startProcess(item, row);
        return row;
    }
}
