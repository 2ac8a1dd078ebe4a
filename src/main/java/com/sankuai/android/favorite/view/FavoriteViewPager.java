/*
 * ViewPager whose touch paging can be switched off: while the flag is false it neither handles nor
 * intercepts touches, so swipes do nothing and child views get every event.
 */
package com.sankuai.android.favorite.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FavoriteViewPager extends ViewPager {

    /**
     * Starts true, so paging works until setSlidingEnabled(false) is called.
     */
    private boolean isSlidingEnabled = true;

    public FavoriteViewPager(Context context) {
        super(context);
    }

    public FavoriteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.isSlidingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.isSlidingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setSlidingEnabled(boolean b) {
        this.isSlidingEnabled = b;
    }

}
