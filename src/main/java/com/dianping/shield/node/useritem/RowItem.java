package com.dianping.shield.node.useritem;

import java.util.ArrayList;

/**
 * What a module gives for one row: its texts, the data of its cells and its hot zones.
 */
public class RowItem {
    public String title;
    public String subTitle;
    public Object cellObject;
    /** The data of each cell of the row, one entry a cell. */
    public ArrayList<Object> cellNodeList;
    public ArrayList<HotZoneItem> hotZoneList;
    public SectionItem sectionItem;
    int rowIndex;

    /** Place in the section: 0.. for body rows, -1 header, -2 footer. */
    public int getRowIndex() {
        return rowIndex;
    }
}
