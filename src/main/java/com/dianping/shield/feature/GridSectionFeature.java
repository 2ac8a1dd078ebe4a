package com.dianping.shield.feature;

/**
 * Sections laid out as grids: columns, gaps between cells and side margins (px).
 */
public interface GridSectionFeature {
    int getColumnCount(int section);

    int getXGap(int section);

    int getYGap(int section);

    int getLeftMargin(int section);

    int getRightMargin(int section);
}
