package com.dianping.shield.node.cellnode;

/**
 * How many cells one row of a section has.
 */
public class CellCount {
    public int countInRow;
}
