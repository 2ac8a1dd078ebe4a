/*
 * Lets the user stretch a header view by dragging down while the list sits at its top, then
 * springs it back to its measured height on release. The constructor registers two handlers. A
 * touch interceptor records the down position and cancels any running spring-back. A touch
 * listener grows the header's layout height by half the finger travel on each move and starts the
 * return animation on up. setHeaderView must run first, because it supplies the header and
 * captures originalHeight after the first layout; the two handlers and the animator all share
 * those fields.
 */
package com.dianping.shield.component.widgets.container;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dianping.shield.component.interfaces.TouchInterceptor;
import com.dianping.shield.sectionrecycler.SectionRecyclerLayoutManager;

/**
 *
 * 首屏图片放大助手
 *
 */

public class HeaderStretchHelper extends ContainerDelegate {

    /**
     * Y of the previous touch event, reset to 0 on up; every move measures its delta from this
     * value.
     */
    private float lastTouchY = 0;

    private View headerView;

    /**
     * Header height captured at the first global layout after setHeaderView; it is the floor for
     * stretching and the target of the spring-back, and stays 0 until that layout.
     */
    private int originalHeight;
    /**
     * Most recent spring-back animation, kept so that a new touch-down can cancel it.
     */
    private ValueAnimator heightAnimator;

    public HeaderStretchHelper(ContainerHost host) {
        super(host);

        initTouchListeners();
    }

    @Override
    void initTouchListeners() {
        getHost().addTouchInterceptor(new TouchInterceptor() {
            @Override
            public boolean intercept(MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Cancelling a running spring-back lets the finger take over from the
                        // header's current height instead of fighting the animation.
                        if (heightAnimator != null && heightAnimator.isRunning()) {
                            heightAnimator.cancel();
                        }
                        lastTouchY = ev.getY();
                        break;
                }
                // Always false, so this interceptor only observes and never steals the gesture.
                return false;
            }
        });

        getHost().addOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (headerView == null) {
                    return false;
                }

                // The first visible position is read below through this type, so any other
                // contentView leaves the touch unhandled.
                if (!(getHost().contentView instanceof SectionRecyclerLayoutManager)) {
                    return false;
                }

                boolean consume = false;

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        float y = ev.getY();
                        float dY = y - lastTouchY;

                        int top = headerView.getTop();
                        int height = headerView.getHeight();
                        int first = ((SectionRecyclerLayoutManager) getHost().contentView).findFirstVisibleItemPosition(false);
                        // Stretch when the header's top is at 0 and it is either already taller
                        // than originalHeight, or exactly that height with the finger moving down
                        // while position 0 or 1 is first visible. Example: originalHeight 300,
                        // height 300, dY +40, first 0 gives a new height of 320.
                        if (top == 0 && (height > originalHeight ||
                                (height == originalHeight && dY > 0 && (first == 0 || first == 1)))) {
                            consume = true;
                            ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
                            // Half of the finger travel is added, and the compound assignment
                            // truncates to int: 300 + 7 * 0.5 = 303.5 becomes 303.
                            layoutParams.height += dY * 0.5;
                            // An upward drag can shrink a stretched header but never below its
                            // original size: height 310 with dY -40 gives 290, clamped to 300.
                            if (layoutParams.height < originalHeight) {
                                layoutParams.height = originalHeight;
                            }
                            headerView.setLayoutParams(layoutParams);
                            lastTouchY = y;
                        } else {
                            // Tracking continues even when not stretching, so a stretch that
                            // starts mid-gesture measures from the current finger position.
                            lastTouchY = y;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The spring-back runs on every up, even without a stretch; from 300 to
                        // 300 it simply animates nothing.
                        lastTouchY = 0;
                        animateHeightBack();
                        break;
                }
                return consume;
            }
        });
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        getHost().setPullFlags(0x00060000);
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself means only the first layout sets originalHeight, so later
                // stretched heights never overwrite it.
                HeaderStretchHelper.this.headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                originalHeight = HeaderStretchHelper.this.headerView.getHeight();
            }
        });
    }

    public void animateHeightBack() {
        // Animates from the current height down to originalHeight over 250 ms; headerView must
        // already be set or this throws.
        heightAnimator = ValueAnimator.ofInt(headerView.getHeight(), originalHeight);
        heightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // The layout params are edited in place and a layout is requested on each frame to
                // apply the new height.
                headerView.getLayoutParams().height = value;
                headerView.requestLayout();
            }
        });
        heightAnimator.setDuration(250L);
        heightAnimator.start();
    }
}
