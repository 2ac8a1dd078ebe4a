package com.dianping.shield.component.widgets.container;

import android.graphics.Rect;

/**
 * The margins (px) of a page container: of the container in the page, and of its list in the
 * container. getLeftCellMargin() and getRightCellMargin() are the left and right margins of the cells.
 */
public class ContainerThemePackage {
    private final Rect pageContainerMargin;
    private final Rect recyclerMargin;

    public ContainerThemePackage(Rect pageContainerMargin, Rect recyclerMargin) {
        this.pageContainerMargin = pageContainerMargin;
        this.recyclerMargin = recyclerMargin;
    }

    public Rect getPageContainerMargin() {
        return pageContainerMargin;
    }

    public Rect getRecyclerMargin() {
        return recyclerMargin;
    }

    public int getLeftCellMargin() {
        return recyclerMargin.left;
    }

    public int getRightCellMargin() {
        return recyclerMargin.right;
    }
}
