package com.dianping.shield.entity;

/**
 * A pair of positions: a section and a row, or the top and bottom of a hot zone.
 */
public class SectionPosition {
    public final int first;
    public final int second;

    public SectionPosition(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
