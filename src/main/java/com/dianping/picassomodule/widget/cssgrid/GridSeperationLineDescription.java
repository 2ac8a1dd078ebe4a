package com.dianping.picassomodule.widget.cssgrid;

/**
 * The lines between the cells of a grid: none, between all cells (average), between items
 * (auto) or also around blank cells, in a color.
 */
public class GridSeperationLineDescription {
    public String mLineColor;
    public GridSeperationLineStyle mLineStyle;

    public enum GridSeperationLineStyle {
        GRID_SERPERATIONLINE_STYLE_NONE,
        GRID_SERPERATIONLINE_STYLE_AVERAGE,
        GRID_SERPERATIONLINE_STYLE_AUTO,
        GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK
    }

    public GridSeperationLineDescription(String lineColor, GridSeperationLineStyle lineStyle) {
        mLineColor = lineColor;
        mLineStyle = lineStyle;
    }
}
