package com.meituan.android.base.ui.widget.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows slide sideways under the finger, uncovering what lies behind them (the row's
 * actions): a row let go past half the open offset stays open at that offset, otherwise it slides
 * back. One row is open at a time; touching another row or scrolling closes it.
 */
public class SwipeListView extends ListView {
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    private int swipeMode = SWIPE_MODE_LEFT;
    /** How far an open row is slid, in px (negative: to the left). */
    private int openOffset;
    private final int touchSlop;
    private float downX;
    private float downY;
    private View swipingRow;
    private View openRow;
    private boolean swiping;

    public SwipeListView(Context context, int mode, int position) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipeMode = mode;
        openOffset = position;
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        openOffset = -(int) (80 * getResources().getDisplayMetrics().density);
    }

    private boolean allows(float dx) {
        return swipeMode == SWIPE_MODE_BOTH || (swipeMode == SWIPE_MODE_LEFT && dx < 0) || (swipeMode == SWIPE_MODE_RIGHT && dx > 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeMode == SWIPE_MODE_NONE) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                swipingRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (openRow != null && openRow != swipingRow) {
                    closeOpenRow();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** A sideways move past the slop over a row starts a swipe (an open row may always close). */
    private boolean startsSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        swiping = swipingRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                && (allows(dx) || swipingRow == openRow);
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeMode == SWIPE_MODE_NONE) {
            return super.onTouchEvent(ev);
        }
        // rows that take no touches leave the whole gesture to the list, past onInterceptTouchEvent
        if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && openRow != null) {
                closeOpenRow();
            }
            return super.onTouchEvent(ev);
        }
        float start = swipingRow == openRow ? openOffset : 0;
        float dx = start + ev.getX() - downX;
        if (openOffset < 0) {
            dx = Math.max(openOffset, Math.min(0, dx));
        } else {
            dx = Math.min(openOffset, Math.max(0, dx));
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                swipingRow.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean open = Math.abs(dx) > Math.abs(openOffset) / 2f;
                swipingRow.animate().translationX(open ? openOffset : 0).setDuration(150).start();
                openRow = open ? swipingRow : null;
                swiping = false;
                return true;
            default:
                return true;
        }
    }

    /** Slides the open row back, if any. */
    public void closeOpenRow() {
        if (openRow != null) {
            openRow.animate().translationX(0).setDuration(150).start();
            openRow = null;
        }
    }
}
