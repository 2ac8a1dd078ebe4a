package com.dianping.shield.entity;

/**
 * A cell named by section and row (-1 header, -2 footer) with its type.
 */
public class HotZoneInfo {
    public int section;
    public int row;
    public CellType type;

    public HotZoneInfo(int section, int row, CellType type) {
        this.section = section;
        this.row = row;
        this.type = type;
    }
}
