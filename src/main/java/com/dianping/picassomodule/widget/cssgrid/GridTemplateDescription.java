package com.dianping.picassomodule.widget.cssgrid;

/**
 * The size of a row or column: px, a percentage of the grid, or a weight of the space left
 * ("fr"). A row or column without one takes weight 1.
 */
public class GridTemplateDescription {
    public GridTemplateStyle mTemplateStyle = GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT;
    public float mPixel;
    public float mPercentage;
    public float mWeight = 1;

    public enum GridTemplateStyle {
        GRID_TEMPLATE_STYLE_PIXEL, GRID_TEMPLATE_STYLE_PERCENTAGE, GRID_TEMPLATE_STYLE_WEIGHT
    }

    public GridTemplateDescription() {
    }

    public GridTemplateDescription(GridTemplateStyle style, float value) {
        mTemplateStyle = style;
        mWeight = 0;
        if (style == GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
            mPixel = value;
        } else if (style == GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
            mPercentage = value;
        } else {
            mWeight = value;
        }
    }
}
