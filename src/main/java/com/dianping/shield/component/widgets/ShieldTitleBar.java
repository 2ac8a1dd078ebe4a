package com.dianping.shield.component.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The title bar of a shield page: a title (custom view) and items on its right. A transparent
 * bar gets its background as the page scrolls, fully once past the alpha threshold (px).
 */
public class ShieldTitleBar extends LinearLayout {
    private final FrameLayout titleView;
    private final LinearLayout rightItems;
    private Drawable background;
    private boolean transparent;
    private int alphaThreshold;
    private int scrollOffset;

    public ShieldTitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new FrameLayout(context);
        addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        rightItems = new LinearLayout(context);
        rightItems.setGravity(Gravity.CENTER_VERTICAL);
        addView(rightItems, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** The bar is shown. */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Removes the items on the right. */
    public void removeAllRightViewItem() {
        rightItems.removeAllViews();
    }

    /** Adds an item on the right (tagged, with its click listener). */
    public void addRightViewItem(View view, String tag, OnClickListener listener) {
        view.setTag(tag);
        view.setOnClickListener(listener);
        rightItems.addView(view);
    }

    public void setTitleCustomView(View view) {
        titleView.removeAllViews();
        if (view != null) {
            titleView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void setBarBackground(Drawable drawable) {
        background = drawable;
        setBackground(drawable);
        applyAlpha();
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
        applyAlpha();
    }

    public void setAlphaThreshold(int alphaThreshold) {
        this.alphaThreshold = alphaThreshold;
        applyAlpha();
    }

    /** The page scrolled to this offset (px). */
    public void onScrollOffset(int offset) {
        scrollOffset = offset;
        applyAlpha();
    }

    private void applyAlpha() {
        if (background == null) {
            return;
        }
        int alpha = 255;
        if (transparent) {
            alpha = alphaThreshold <= 0 ? (scrollOffset > 0 ? 255 : 0) : Math.min(255, 255 * Math.max(0, scrollOffset) / alphaThreshold);
        }
        background.mutate().setAlpha(alpha);
    }
}
