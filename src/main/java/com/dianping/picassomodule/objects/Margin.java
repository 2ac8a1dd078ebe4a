package com.dianping.picassomodule.objects;

/**
 * The margins (dp) of a view; Integer.MIN_VALUE: a side not given.
 */
public class Margin {
    public int left = Integer.MIN_VALUE;
    public int top = Integer.MIN_VALUE;
    public int right = Integer.MIN_VALUE;
    public int bottom = Integer.MIN_VALUE;
}
