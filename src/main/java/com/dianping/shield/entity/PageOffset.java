package com.dianping.shield.entity;

/**
 * An offset (px) from the page's left and top.
 */
public class PageOffset {
    public final int a;
    public final int b;

    public PageOffset(int x, int y) {
        this.a = x;
        this.b = y;
    }
}
