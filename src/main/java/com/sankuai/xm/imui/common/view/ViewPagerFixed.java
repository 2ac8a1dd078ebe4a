/*
 * ViewPager whose touch handling catches any exception from the base class, prints it and reports
 * the event as unhandled instead of letting it propagate.
 */
package com.sankuai.xm.imui.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager的固定类，避免崩溃
 */

public class ViewPagerFixed extends ViewPager {
    private boolean isIntercept;
    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        // After setShouldIntercept(true), the base class is not consulted and false is returned,
        // so touches go on to the children.
        if (!isIntercept) {
            try {
                result = super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void setShouldIntercept(boolean value) {
        isIntercept = value;
    }

}
