/*
 * Places RecyclerView items along a sampled Android Path and moves them along it as the user
 * scrolls. One float, offset, is the shared state: move changes it, clamped or not, and
 * layoutItems turns each item's distance along the path into a point from the sampler. It then
 * detaches, re-adds and lays out every child around that point. Every scroll and every layout pass
 * rebuilds all children from scratch, and first and last are recomputed on each pass for
 * getVisibleItems.
 */
package com.dianping.picassocommonmodules.views.gridview.pathlayoutmanager;

import android.graphics.Path;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.picassocommonmodules.views.gridview.pathlayoutmanager.keyframes.PathSampler;
import com.dianping.picassocommonmodules.views.gridview.pathlayoutmanager.keyframes.PosTan;

/**
 * Lays items out along a path, {@code itemOffset} pixels apart, each centred on its point of the
 * path; scrolling moves them along it. Bounded, they stop when the first or the last item reaches
 * an end of the path; in scroll mode 1 they go round and come back at the other end.
 */
public class PathLayoutManager extends RecyclerView.LayoutManager {
    public static final int SCROLL_MODE_NORMAL = 0;
    public static final int SCROLL_MODE_LOOP = 1;

    private final PathSampler sampler;
    private final float length;
    private final int itemOffset;
    private final int orientation;
    private float offset;
    private boolean bounded = true;
    private int scrollMode = SCROLL_MODE_NORMAL;
    private int first = -1;
    private int last = -1;

    public PathLayoutManager(Path path, int itemOffset, int orientation) {
        this.sampler = new PathSampler(path);
        // samples lie 0.5 px apart
        this.length = Math.max(1, sampler.getPointCount());
        // Both length and itemOffset are floored at 1: length divides every position in
        // layoutItems, and a zero itemOffset would stack every item on one point.
        this.itemOffset = Math.max(1, itemOffset);
        this.orientation = orientation;
    }

    public void setBounded(boolean bounded) {
        this.bounded = bounded;
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    /** How far (px) the items have moved along the path. */
    public float getOffset() {
        return offset;
    }

    /** {first, last} adapter positions on the path; {-1, -1} when none. */
    public int[] getVisibleItems() {
        return new int[]{first, last};
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == RecyclerView.HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == RecyclerView.VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        layoutItems(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int moved = move(dx, state.getItemCount());
        layoutItems(recycler, state);
        return moved;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Vertical scrolls reuse the horizontal path; dy moves items along the path exactly as dx
        // does.
        return scrollHorizontallyBy(dy, recycler, state);
    }

    /** Moves the items by {@code distance} px along the path. */
    public void scrollBy(float distance) {
        move(distance, getItemCount());
        requestLayout();
    }

    /**
     * Returns the whole pixels actually moved, so RecyclerView knows how much of the scroll was
     * used. Only a bounded normal-mode list is clamped, to 0..max, where max is the span of the
     * items minus the path length: 10 items 100 px apart on a path of length 500 give max = 900 −
     * 500 = 400, and a list shorter than the path gets max 0 and cannot scroll.
     */
    private int move(float distance, int itemCount) {
        float target = offset + distance;
        if (bounded && scrollMode == SCROLL_MODE_NORMAL) {
            float max = Math.max(0, (itemCount - 1) * itemOffset - length);
            target = Math.max(0, Math.min(max, target));
        }
        int moved = Math.round(target - offset);
        offset = target;
        return moved;
    }

    private void layoutItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        first = -1;
        last = -1;
        int count = state.getItemCount();
        float total = (float) count * itemOffset;
        for (int i = 0; i < count; i++) {
            float at = i * itemOffset - offset;
            // Loop mode wraps each position into 0..total, the span of all items, with a double
            // modulo so negatives wrap too: with 5 items 100 apart (total 500) and offset 120,
            // item 0 lands at ((−120 % 500) + 500) % 500 = 380.
            if (scrollMode == SCROLL_MODE_LOOP && total > 0) {
                at = ((at % total) + total) % total;
            }
            // at / length is the item's place as a fraction of the path; an item whose point comes
            // back null gets no view and does not count towards first or last.
            PosTan point = sampler.getPosTan(at / length);
            if (point == null) {
                continue;
            }
            float x = point.x;
            float y = point.y;
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            int left = Math.round(x - w / 2f);
            int top = Math.round(y - h / 2f);
            layoutDecorated(child, left, top, left + w, top + h);
            if (first < 0) {
                first = i;
            }
            last = i;
        }
        // Views left in the scrap list were not reused in this pass and are removed; they are
        // iterated over a copy because removal alters the scrap list.
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList())) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }
}
