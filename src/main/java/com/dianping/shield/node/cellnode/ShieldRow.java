/*
 * Holds one displayed row of a section: its section, the item it came from, its texts, object, hot
 * zones, expose callbacks and one slot per cell, with a type that starts as NORMAL.
 */
package com.dianping.shield.node.cellnode;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.node.adapter.hotzone.HotZone;
import com.dianping.shield.node.useritem.RowItem;

import java.util.ArrayList;

/**
 * A row of a section as the page shows it, built from a module's RowItem by the row processors.
 */
public class ShieldRow {
    public ShieldSection shieldSection;
    public RowItem rowItem;
    public CellType cellType = CellType.NORMAL;
    public String cellName;
    /**
     * One slot per cell, sized by the loader and null until SectionNode.cellAt builds that cell.
     */
    public ArrayList<CellNode> cellNodeList;
    public ArrayList<ExposeCallback<ShieldRow>> exposeCallbacks;
    public ArrayList<HotZone> hotZoneList;
    public String title;
    public String subTitle;
    public Object cellObject;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setCellObject(Object cellObject) {
        this.cellObject = cellObject;
    }

    public void setHotZoneList(ArrayList<HotZone> hotZoneList) {
        this.hotZoneList = hotZoneList;
    }
}
