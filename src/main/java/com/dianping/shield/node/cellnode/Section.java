package com.dianping.shield.node.cellnode;

/**
 * A section as a feature hands it to the cell manager.
 */
public class Section {
}
