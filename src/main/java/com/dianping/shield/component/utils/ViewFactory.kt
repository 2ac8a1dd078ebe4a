/*
 * Creates the view shown while loading; subclasses override createView to supply another
 * ShieldLoadingView.
 */
package com.dianping.shield.component.utils

import android.content.Context
import android.util.AttributeSet

import com.dianping.shield.component.widgets.internal.ShieldLoadingView
import com.dianping.shield.component.widgets.internal.ShieldLoadingViewImpl

/**
 * 可以通过继承之替换view
 */
open class ViewFactory {

    /**
     * The default builds a ShieldLoadingViewImpl from the context alone.
     */
    open fun createView(context: Context, attrs: AttributeSet?): ShieldLoadingView {
        return ShieldLoadingViewImpl(context)
    }

}
