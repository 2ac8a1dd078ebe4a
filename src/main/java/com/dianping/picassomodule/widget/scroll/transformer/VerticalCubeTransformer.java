package com.dianping.picassomodule.widget.scroll.transformer;

import android.view.View;

public class VerticalCubeTransformer extends VerticalPagerTransformer {

    @Override
    protected void onTransform(View view, float position) {
        super.onTransform(view, position);
        view.setPivotX(pageWidth * 0.5f);
        // Pages above the current one rotate around their bottom edge, pages below around their top edge
        view.setPivotY(position < 0 ? view.getHeight() : 0f);
        // Tilt grows with distance from the current page: position 0.5 gives -37.5 degrees,
        // position -1 gives 75 degrees.
        view.setRotationX(-75f * position);
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }
}
