package com.dianping.picassomodule.widget.cssgrid;

/**
 * One cell of a laid out grid: the item filling it (its index + 1, 0: blank) and the separator
 * lines drawn below and right of it.
 */
public class GridCubeInfo {
    public int index;
    public boolean drawHorizontalSeperateLine;
    public boolean drawVerticalSeperateLine;
    public SeperationLineDrawInfo horiztontalSeperationLineDrawInfo = new SeperationLineDrawInfo();
    public SeperationLineDrawInfo verticalSeperationLineDrawInfo = new SeperationLineDrawInfo();

    public static class SeperationLineDrawInfo {
        public float x0Point;
        public float y0Point;
        public float x1Point;
        public float y1Point;
    }
}
