package com.dianping.shield.entity;

/**
 * The kind of a cell in a section: its header, footer, a body cell, or a loading-more cell.
 */
public enum CellType {
    HEADER, NORMAL, FOOTER, LOADING_MORE
}
