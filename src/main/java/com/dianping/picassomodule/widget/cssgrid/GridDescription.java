package com.dianping.picassomodule.widget.cssgrid;

import java.util.ArrayList;

/**
 * A CSS-grid-like layout as a module describes it (sizes in px): the grid's size, gaps and
 * margins, its rows and columns (templates or named areas), its items and separator lines.
 */
public class GridDescription implements Cloneable {
    public float width;
    public float height;
    public float xGap;
    public float yGap;
    public float leftMargin;
    public float topMargin;
    public float rightMargin;
    public float bottomMargin;
    public int rowCount;
    public int columnCount;
    public String[][] gridAreasDescription;
    public ArrayList<GridItemDescription> gridItemDescription = new ArrayList<>();
    public ArrayList<GridTemplateDescription> gridTemplateDescriptionColumnWidth = new ArrayList<>();
    public ArrayList<GridTemplateDescription> gridTemplateDescriptionRowHeight = new ArrayList<>();
    public GridSeperationLineDescription gridSeperationLineDescription = new GridSeperationLineDescription(null,
            GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE);

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
