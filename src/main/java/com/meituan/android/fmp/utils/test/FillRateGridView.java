/*
 * Draws two fill-rate maps as 10-pixel-wide rulers, one along the top edge and one along the left
 * edge of the given bounds. Each map entry becomes a one-pixel line, green when the entry is 1 and
 * black otherwise. setFillMaps stores the maps and bounds, then triggers a new layout pass so that
 * onMeasure can size the view from the bounds. The view has no children, so onLayout places
 * nothing.
 */
package com.meituan.android.fmp.utils.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;

/**
 * 接收填充率矩阵结果,绘制可视化效果图
 * 横向的填充率矩阵要画在横向标尺上
 */

public class FillRateGridView extends ViewGroup {

    /**
     * Entry i covers the column at bounds.left + i, and the vertical map does the same for rows
     * from bounds.top.
     */
    private byte[] horizontalFillMap;
    private byte[] verticalFillMap;
    private Rect bounds;
    private long fmpTime;

    private Paint greenPaint = new Paint();
    private Paint blackPaint = new Paint();


    public FillRateGridView(Context context) {
        super(context);
        // ViewGroup skips onDraw by default, and without this call nothing would be painted.
        setWillNotDraw(false);
    }

    public void setFillMaps(byte[] horizontalFillMap, byte[] verticalFillMap, Rect bounds) {
        this.bounds = bounds;
        this.horizontalFillMap = horizontalFillMap;
        this.verticalFillMap = verticalFillMap;
        this.requestLayout();
    }

    public void setFmpTime(long fmpTime) {
        this.fmpTime = fmpTime;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (bounds != null) {
            // The view spans from its origin to the bounds' right and bottom edges, so bounds
            // (20,40,300,600) measure 300 by 600.
            setMeasuredDimension(bounds.right, bounds.bottom);
        }
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //横向绘制 width
        if (verticalFillMap != null && horizontalFillMap != null) {
            greenPaint.setColor(getResources().getColor(android.R.color.holo_green_light));
            blackPaint.setColor(getResources().getColor(android.R.color.black));
            for (int width = 0; width < horizontalFillMap.length; width++) {
                if (horizontalFillMap[width] == 1) {
                    // Given bounds.left 20 and bounds.top 40, a value of 1 at index 5 draws a
                    // green line from (25,40) to (25,50).
                    canvas.drawLine(bounds.left + width, bounds.top, bounds.left + width, bounds.top + 10, greenPaint);
                } else {
                    canvas.drawLine(bounds.left + width, bounds.top, bounds.left + width, bounds.top + 10, blackPaint);
                }
            }
            for (int height = 0; height < verticalFillMap.length; height++) {
                if (verticalFillMap[height] == 1) {
                    canvas.drawLine(bounds.left, bounds.top + height, bounds.left + 10, bounds.top + height, greenPaint);
                } else {
                    canvas.drawLine(bounds.left, bounds.top + height, bounds.left + 10, bounds.top + height, blackPaint);
                }
            }
        }
    }
}
