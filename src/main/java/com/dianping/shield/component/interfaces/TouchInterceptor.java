package com.dianping.shield.component.interfaces;

import android.view.MotionEvent;

/**
 * Sees each touch event of a container first; true takes the gesture from its children.
 */
public interface TouchInterceptor {
    boolean intercept(MotionEvent ev);
}
