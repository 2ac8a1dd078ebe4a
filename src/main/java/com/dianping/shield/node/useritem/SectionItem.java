package com.dianping.shield.node.useritem;

import java.util.ArrayList;

/**
 * What a module gives for one section: header, rows (a list, or one lazy row item repeated
 * lazyRowCount times), footer, divider and paddings.
 */
public class SectionItem {
    public String sectionKey;
    public RowItem header;
    public RowItem footer;
    public ArrayList<RowItem> rowList;
    public boolean lazyFlag;
    public int lazyRowCount;
    public RowItem lazyRowItem;
    public int dividerShowType;
    public int paddingHead;
    public int paddingTail;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    int sectionIndex;

    public int getSectionIndex() {
        return sectionIndex;
    }

    /**
     * Gives this section its index and its rows their places (-1 header, -2 footer).
     */
    public void attach(int sectionIndex) {
        this.sectionIndex = sectionIndex;
        place(header, -1);
        place(footer, -2);
        if (rowList != null) {
            for (int i = 0; i < rowList.size(); i++) {
                place(rowList.get(i), i);
            }
        }
        place(lazyRowItem, 0);
    }

    private void place(RowItem item, int index) {
        if (item != null) {
            item.sectionItem = this;
            item.rowIndex = index;
        }
    }
}
