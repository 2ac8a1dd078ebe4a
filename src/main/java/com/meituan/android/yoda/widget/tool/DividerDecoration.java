/*
 * Reserves space under each row in getItemOffsets and paints a filled rectangle there in onDraw,
 * spanning the list's width inside its left and right padding.
 */
package com.meituan.android.yoda.widget.tool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given colour and height under every row but the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final float height;

    public DividerDecoration(int color, float height) {
        paint.setColor(color);
        this.height = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the last adapter position gets no offset, so the list ends without a gap.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            // Rounds up so a fractional height fits: 1.5 reserves 2 px, while 1.5 px is painted.
            outRect.set(0, 0, 0, (int) Math.ceil(height));
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Runs over the children currently laid out and skips the last of them.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + height, paint);
        }
    }
}
