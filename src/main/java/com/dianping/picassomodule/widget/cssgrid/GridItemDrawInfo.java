package com.dianping.picassomodule.widget.cssgrid;

/**
 * Where an item of a laid out grid lies: its cells (valid: it found a place), the area of those
 * cells and the view inside its margins (px), and whether its height must come from its view.
 */
public class GridItemDrawInfo {
    public boolean mValid;
    public int mRealRowStartIndex;
    public int mRealColumnStartIndex;
    public int mRealRowSpan;
    public int mRealColumnSpan;
    public float mAreaLeft;
    public float mAreaTop;
    public float mAreaWidth;
    public float mAreaHeight;
    public float mViewWidth;
    public float mViewHeight;
    public boolean mViewNeedRecommend;
}
