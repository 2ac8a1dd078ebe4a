package com.dianping.picassomodule.widget.cssgrid;

/**
 * A row or column of a laid out grid: its template and the size (px) worked out from it.
 */
public class GridTemplateDrawInfo {
    public GridTemplateDescription mGridTemplateDescription = new GridTemplateDescription();
    public float gridTemplateSize;
}
