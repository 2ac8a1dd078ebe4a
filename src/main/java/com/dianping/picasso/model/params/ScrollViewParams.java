/*
 * Converts a scroll view model's optional content offsets from dip to pixels, using scaleInput,
 * after the base model conversion.
 */
package com.dianping.picasso.model.params;

import com.dianping.picasso.model.ScrollViewModel;

public class ScrollViewParams extends PicassoModelParams<ScrollViewModel> {
    /**
     * Stays -1 until a model supplies an offset, and a null offset in a later model leaves the
     * previous value in place.
     */
    public int contentOffsetX = -1;
    public int contentOffsetY = -1;

    @Override
    public void switchModel(ScrollViewModel model) {
        super.switchModel(model);
        if (model.contentOffsetX != null) {
            contentOffsetX = dip2px(model.contentOffsetX.floatValue(), scaleInput);
        }
        if (model.contentOffsetY != null) {
            contentOffsetY = dip2px(model.contentOffsetY.floatValue(), scaleInput);
        }
    }

}
