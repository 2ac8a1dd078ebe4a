package com.dianping.picassobox

import android.content.Context
import android.view.View

/**
 * Supplies the mask and loading views; registered through MaskViewManager.
 */
interface MaskViewFactory {

    /**
     * 获取蒙层构造的view
     * @param context
     * @return
     */
    fun createMaskView(context: Context): View

    /**
     * 获取loading构造的view
     * @param context
     * @return
     */
    fun createLoadingView(context: Context): View
}
