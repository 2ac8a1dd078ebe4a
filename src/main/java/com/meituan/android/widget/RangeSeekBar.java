/*
 * setData fixes the stops and the chosen pair of indexes. stopX maps an index to an x position
 * spread evenly between the insets, and onDraw paints track, range, labels and thumbs from it.
 * onTouchEvent snaps each touch to the nearest stop, picks a thumb on ACTION_DOWN and lets moveTo
 * clamp and report it.
 */
package com.meituan.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar over a row of labelled stops with two thumbs, left and right, that snap to the stops; the
 * stops between them are the chosen range. Dragging a thumb tells the listener the new pair of
 * stop indexes (left never passes right).
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar rangeSeekBar, int leftIndex, int rightIndex);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Never null, so drawing and touch handling need no null checks; an empty list draws nothing.
     */
    private List<String> values = new ArrayList<>();
    private OnRangeChangedListener listener;
    private int leftIndex;
    private int rightIndex;
    /** The thumb being dragged: 0 none, 1 left, 2 right. */
    private int dragging;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(3 * density);
        rangePaint.setColor(0xFF06C1AE);
        rangePaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(0xFF06C1AE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The stops' labels, the listener, and the chosen range (an index out of range goes to the end). */
    public void setData(List<String> values, OnRangeChangedListener listener, int minIndex, int maxIndex) {
        this.values = values != null ? values : new ArrayList<String>();
        this.listener = listener;
        // An empty list gives last 0, so both indexes become 0.
        int last = Math.max(0, this.values.size() - 1);
        leftIndex = minIndex < 0 || minIndex > last ? 0 : minIndex;
        // With 5 stops, (-1, 9) becomes (0, 4) and (3, 1) becomes (3, 4), since a right index
        // below the left goes to the end.
        rightIndex = maxIndex < leftIndex || maxIndex > last ? last : maxIndex;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48dp of content plus padding, which resolveSize caps by an AT_MOST limit or replaces
        // with an EXACTLY size.
        int height = (int) (48 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float thumbRadius() {
        return 9 * density;
    }

    private float stopX(int index) {
        // Both ends are inset by a thumb's diameter so end thumbs and centred labels stay inside.
        // Example: width 400, no padding, density 1 and 5 stops give start 18, end 382 and index 1
        // at 18 + 364 / 4 = 109.
        float start = getPaddingLeft() + thumbRadius() * 2;
        float end = getWidth() - getPaddingRight() - thumbRadius() * 2;
        int steps = values.size() - 1;
        return steps <= 0 ? start : start + (end - start) * index / steps;
    }

    private int nearestStop(float x) {
        int nearest = 0;
        for (int i = 1; i < values.size(); i++) {
            // Strict comparison keeps the lower index on a tie.
            if (Math.abs(stopX(i) - x) < Math.abs(stopX(nearest) - x)) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (values.isEmpty()) {
            return;
        }
        float y = getPaddingTop() + thumbRadius() * 1.5f;
        canvas.drawLine(stopX(0), y, stopX(values.size() - 1), y, trackPaint);
        canvas.drawLine(stopX(leftIndex), y, stopX(rightIndex), y, rangePaint);
        for (int i = 0; i < values.size(); i++) {
            canvas.drawText(values.get(i), stopX(i), y + thumbRadius() + textPaint.getTextSize() * 1.4f, textPaint);
        }
        canvas.drawCircle(stopX(leftIndex), y, thumbRadius(), thumbPaint);
        canvas.drawCircle(stopX(rightIndex), y, thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With under two stops there is nothing to choose, and returning false leaves the events
        // to others.
        if (!isEnabled() || values.size() < 2) {
            return false;
        }
        int stop = nearestStop(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // the thumb nearer to the touch is taken; on a tie the one the touch lies beyond
                float toLeft = Math.abs(event.getX() - stopX(leftIndex));
                float toRight = Math.abs(event.getX() - stopX(rightIndex));
                // Example: both thumbs on one stop at x 200; a touch at 150 takes the left thumb
                // and a touch at 250 the right, so the pair can be pulled apart either way.
                dragging = toLeft < toRight || (toLeft == toRight && event.getX() < stopX(leftIndex)) ? 1 : 2;
                // Moving on ACTION_DOWN too lets a tap jump a thumb to the tapped stop.
                moveTo(stop);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(stop);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(stop);
                dragging = 0;
                return true;
            default:
                return false;
        }
    }

    private void moveTo(int stop) {
        int left = leftIndex;
        int right = rightIndex;
        if (dragging == 1) {
            // Clamping keeps left at most right: with left 1 and right 3, dragging the left thumb
            // to stop 4 sets left to 3.
            left = Math.min(stop, rightIndex);
        } else if (dragging == 2) {
            right = Math.max(stop, leftIndex);
        }
        // The listener hears only real changes, so moves within one stop stay silent.
        if (left != leftIndex || right != rightIndex) {
            leftIndex = left;
            rightIndex = right;
            invalidate();
            if (listener != null) {
                listener.onRangeChanged(this, leftIndex, rightIndex);
            }
        }
    }
}
