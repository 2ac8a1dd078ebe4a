package com.dianping.shield.feature;

/**
 * Sections laid out as grids: columns, gaps between cells and side margins (px).
 */
public interface GridSectionFeature {
    int c(int section);

    int d(int section);

    int e(int section);

    int f(int section);

    int g(int section);
}
