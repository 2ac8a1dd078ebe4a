/*
 * Contract for finding a view's rectangle within its context, or null when it cannot.
 */
package com.dianping.shield.bridge.feature

import android.graphics.Rect
import android.view.View

interface ViewParentRectProvider {

    /**
     * 仅当返回的view在屏幕上时，给出该view在其context中的位置
     * 返回null，一是view的父类window不存在；二是不在屏幕上
     */
    fun getViewParentRect(view: View?): Rect?

}
