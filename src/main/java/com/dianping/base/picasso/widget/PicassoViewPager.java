/*
 * A ViewPager that pages horizontally or vertically, according to direction. In vertical mode, a
 * page transformer cancels the default sideways slide and shifts pages along Y instead. Touch
 * events are passed to the base class with X and Y swapped and rescaled, so its horizontal drag
 * logic follows vertical finger motion. onInterceptTouchEvent takes a drag early once the movement
 * along the paging axis exceeds the cross-axis movement by more than TouchSlop. Exceptions from
 * base touch handling and from measuring are logged through CodeLogger and then swallowed.
 */
package com.dianping.base.picasso.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dianping.base.picasso.R;
import com.dianping.codelog.CodeLogger;

public class PicassoViewPager extends ViewPager {

    private int direction;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * Absolute movement summed per axis since the last down, and the last seen coordinates.
     */
    float xDistance, yDistance, xLast, yLast;
    /**
     * A raw pixel count, not scaled by screen density.
     */
    private static final int TouchSlop = 16;

    public PicassoViewPager(Context context) {
        super(context);
        init();
    }

    public PicassoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIsVertical(attrs, 0);
        init();
    }

    public PicassoViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is used only for the attribute lookup in initIsVertical; the superclass
        // receives two arguments.
        super(context, attrs);
        initIsVertical(attrs, defStyleAttr);
        init();

    }

    private void initIsVertical(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PicassoViewPager, defStyle, 0);
        direction = a.getInt(R.styleable.PicassoViewPager_pw_direction, HORIZONTAL);
        a.recycle();
    }

    /**
     * Reapplies the transformer and overscroll mode to match the new direction.
     */
    public void setDirection(int direction) {
        this.direction = direction;
        init();
    }

    private void init() {
        if (direction == HORIZONTAL) {
            // A null transformer leaves the base class's default horizontal slide.
            setPageTransformer(true, null);
            // Disable the overscroll glow
            setOverScrollMode(OVER_SCROLL_NEVER);
        } else {
            setPageTransformer(true, new VerticalPageTransformer());
            // Disable the overscroll glow
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    private class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(view.getWidth() * -position);

                //set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        // Maps the y fraction onto the width and the x fraction onto the height, and changes the
        // event itself. Example on a 400x800 view: (100, 400) becomes (200, 200), and a second
        // call turns it back into (100, 400).
        float width = getWidth();
        float height = getHeight();

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // With no child pages at item 0, nothing is intercepted or handled.
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }

        int adapterCount = -1;
        boolean result = false;
        try {
            switch (arg0.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xDistance = yDistance = 0f;
                    xLast = arg0.getX();
                    yLast = arg0.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float curX = arg0.getX();
                    final float curY = arg0.getY();
                    // Movement is summed, so a slow drag still crosses the slop over several
                    // moves.
                    xDistance += Math.abs(curX - xLast);
                    yDistance += Math.abs(curY - yLast);
                    xLast = curX;
                    yLast = curY;
                    // Intercept once the drag clearly follows the paging direction
                    if (direction == VERTICAL) {
                        if (xDistance < yDistance && Math.abs(xDistance - yDistance) > TouchSlop) {
                            return true;
                        }
                    } else {
                        // Example in horizontal mode: xDistance 30 and yDistance 10 differ by 20,
                        // which is more than 16, so the drag is intercepted.
                        if (xDistance > yDistance && Math.abs(xDistance - yDistance) > TouchSlop) {
                            return true;
                        }
                    }
            }
            // The event is swapped for the base class and then swapped back, so later handlers see
            // the original coordinates.
            if (direction == VERTICAL) {
                result = super.onInterceptTouchEvent(swapXY(arg0));
                swapXY(arg0);
            } else {
                result = super.onInterceptTouchEvent(arg0);
            }
        } catch (Exception e) {
            // The failure is logged with the current item, the child count and the adapter count
            // (-1 when there is no adapter), and the event is declined.
            if (getAdapter() != null)
                adapterCount = getAdapter().getCount();
            CodeLogger.log(PicassoViewPager.class, e + " :getCurrentItem() = " + getCurrentItem() + ",getChildCount() = " + getChildCount() + ",adaptercount = " + adapterCount);
            return false;
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }

        int adapterCount = -1;
        boolean result = false;
        try {
            // The same swap-and-restore as in onInterceptTouchEvent, so the base drag logic
            // follows vertical motion.
            if (direction == VERTICAL) {
                result = super.onTouchEvent(swapXY(arg0));
                swapXY(arg0);
            } else
                result = super.onTouchEvent(arg0);
        } catch (Exception e) {
            if (getAdapter() != null)
                adapterCount = getAdapter().getCount();
            CodeLogger.log(PicassoViewPager.class, e + " :getCurrentItem() = " + getCurrentItem() + ",getChildCount() = " + getChildCount() + ",adaptercount = " + adapterCount);
            return false;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Any exception from the base measure is logged and swallowed, and no dimension is set
            // here.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            CodeLogger.log(PicassoViewPager.class, e + "");
            return;
        }
    }
}
