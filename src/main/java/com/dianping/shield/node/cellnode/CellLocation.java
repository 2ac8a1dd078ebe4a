package com.dianping.shield.node.cellnode;

/**
 * Where an exposed cell or section lies on the screen.
 */
public class CellLocation {
}
