/*
 * Places the adapter's item views where a precomputed grid draw info puts them. setAdapter makes
 * one child per item and wires its click to the listener with that item's index, and
 * setGridDrawInfo stores the layout and asks for a new pass. Child i is paired with draw-info
 * entry i. onMeasure sizes each child from its entry and hides children that have no valid entry,
 * then onLayout centres each child in its area, offset by the padding. The view's own size comes
 * from the draw info, and only its width is bound by the parent.
 */
package com.dianping.picassomodule.widget.cssgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places the adapter's item views where the laid out grid ({@link GridDrawInfo}) puts them:
 * each view in the middle of its area, as wide and high as the draw info says (a view whose
 * height the grid leaves open keeps its own).
 */
public class SuperGridView extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(int index, View view);
    }

    private GridDrawInfo gridDrawInfo;
    private OnItemClickListener itemClickListener;

    public SuperGridView(Context context) {
        this(context, null);
    }

    public SuperGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The draw info can come before or after the adapter; requestLayout makes the next measure
     * pair it with whatever children exist then.
     */
    public void setGridDrawInfo(GridDrawInfo gridDrawInfo) {
        this.gridDrawInfo = gridDrawInfo;
        requestLayout();
    }

    /**
     * Removes all children first, so child i is always adapter item i; the adapter must not be
     * null.
     */
    public void setAdapter(GridAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setOnItemClickListener may be called
                    // after setAdapter.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index, v);
                    }
                }
            });
            addView(view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Gives null when there is no draw info or no array, when index is past the array, when the
     * entry is null, or when the item found no place; otherwise gives the entry.
     */
    private GridItemDrawInfo drawInfoAt(int index) {
        if (gridDrawInfo == null || gridDrawInfo.mGridItemDrawInfos == null || index >= gridDrawInfo.mGridItemDrawInfos.length) {
            return null;
        }
        GridItemDrawInfo info = gridDrawInfo.mGridItemDrawInfos[index];
        return info != null && info.mValid ? info : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            GridItemDrawInfo info = drawInfoAt(i);
            // A child with no valid entry is made GONE, so it takes no space and onLayout skips it
            // as well.
            if (info == null) {
                child.setVisibility(GONE);
                continue;
            }
            child.setVisibility(VISIBLE);
            // With mViewNeedRecommend the child measures its own height (UNSPECIFIED); otherwise
            // its height is fixed at the rounded view height, e.g. 40.6 gives 41.
            int height = info.mViewNeedRecommend ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(Math.round(info.mViewHeight), MeasureSpec.EXACTLY);
            child.measure(MeasureSpec.makeMeasureSpec(Math.round(info.mViewWidth), MeasureSpec.EXACTLY), height);
        }
        int width = gridDrawInfo == null ? 0 : Math.round(gridDrawInfo.getGridWidth());
        int height = gridDrawInfo == null ? 0 : Math.round(gridDrawInfo.getGridHeight());
        // resolveSize lets the parent's width spec cap the width, but the height ignores
        // heightMeasureSpec and is the grid height plus vertical padding (0 plus padding with no
        // draw info).
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            GridItemDrawInfo info = drawInfoAt(i);
            if (info == null) {
                continue;
            }
            // Centres the child in its area: area left 10, area width 100 and measured width 80
            // give 10 + 10 = 20, plus the left padding. A child taller than its area extends
            // beyond it by half the overflow on each side.
            int left = getPaddingLeft() + Math.round(info.mAreaLeft + (info.mAreaWidth - child.getMeasuredWidth()) / 2);
            int top = getPaddingTop() + Math.round(info.mAreaTop + (info.mAreaHeight - child.getMeasuredHeight()) / 2);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
