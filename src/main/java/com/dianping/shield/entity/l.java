package com.dianping.shield.entity;

/**
 * An offset (px) from the page's left and top.
 */
public class l {
    public final int a;
    public final int b;

    public l(int x, int y) {
        this.a = x;
        this.b = y;
    }
}
