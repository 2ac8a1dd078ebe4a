package com.dianping.picassomodule.widget.cssgrid;

/**
 * Where an item lies in the grid (row and column of its start, -1: placed automatically; spans)
 * or the named area it fills, and its margins (px) in its cell.
 */
public class GridItemDescription {
    public String mGridAreaTag;
    public int mRowStartIndex = -1;
    public int mColumnStartIndex = -1;
    public int mRowSpan = 1;
    public int mColumnSpan = 1;
    public float mLeftMargin;
    public float mTopMargin;
    public float mRightMargin;
    public float mBottomMargin;

    public GridItemDescription() {
    }

    public GridItemDescription(int rowStart, int columnStart, int rowSpan, int columnSpan,
                               float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        mRowStartIndex = rowStart;
        mColumnStartIndex = columnStart;
        mRowSpan = rowSpan;
        mColumnSpan = columnSpan;
        mLeftMargin = leftMargin;
        mTopMargin = topMargin;
        mRightMargin = rightMargin;
        mBottomMargin = bottomMargin;
    }

    public GridItemDescription(String gridAreaTag, int rowStart, int columnStart, int rowSpan, int columnSpan,
                               float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        this(rowStart, columnStart, rowSpan, columnSpan, leftMargin, topMargin, rightMargin, bottomMargin);
        mGridAreaTag = gridAreaTag;
    }
}
