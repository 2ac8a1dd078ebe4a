package com.dianping.picassomodule.widget.scroll.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A page transformer: each page is reset, then moved by onTransform; a transformer whose paging
 * is disabled keeps the pages in place horizontally (it moves them itself).
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {
    protected float pageWidth;

    protected abstract void onTransform(View view, float position);

    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    public void transformPage(View page, float position) {
        pageWidth = page.getWidth();
        page.setRotationX(0);
        page.setRotationY(0);
        page.setTranslationY(0);
        page.setTranslationX(isPagingEnabled() ? 0f : -pageWidth * position);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        onTransform(page, position);
    }
}
