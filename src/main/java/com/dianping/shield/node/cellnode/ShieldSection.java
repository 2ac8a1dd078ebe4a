package com.dianping.shield.node.cellnode;

import com.dianping.agentsdk.framework.CellInfo;
import com.dianping.shield.entity.ExposeInfo;
import com.dianping.shield.node.cellnode.callback.lazyload.LazyLoader;
import com.dianping.shield.utils.ShieldArrayList;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * A section as the page shows it, built from a module's SectionItem by the section processors:
 * its row slots (header first, footer last), the cell count of each slot and its style.
 */
public class ShieldSection {
    public CellInfo cellInfo;
    public String sectionKey;
    public ShieldArrayList<ShieldRow> shieldRows;
    public boolean hasHeader;
    public boolean hasFooter;
    public boolean rowsConfigured;
    public int dividerShowType;
    public int paddingHead;
    public int paddingTail;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public ArrayList<ExposeCallback<ShieldSection>> exposeCallbacks;
    public Function3<ShieldRow, CellLocation, ExposeInfo, Unit> rowExposeListener;
    private final List<CellCount> cellCountList = new ArrayList<>();
    private LazyLoader lazyLoader;

    public List<CellCount> getCellCountList() {
        return cellCountList;
    }

    public LazyLoader getLazyLoader() {
        return lazyLoader;
    }

    public void setLazyLoader(LazyLoader lazyLoader) {
        this.lazyLoader = lazyLoader;
    }
}
