/*
 * Moves each page vertically by its height times its position and reports paging disabled.
 */
package com.dianping.picassomodule.widget.scroll.transformer;

import android.view.View;

/**
 * Vertical Pager Transformer.
 */
public class VerticalPagerTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // For example, height 800 and position -0.5 give -400.
        view.setTranslationY(view.getHeight() * position);
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }
}
