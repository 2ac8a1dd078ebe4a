package com.dianping.shield.entity;

/**
 * An offset (px) from the page's left and top.
 */
public class PageOffset {
    public final int x;
    public final int y;

    public PageOffset(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
