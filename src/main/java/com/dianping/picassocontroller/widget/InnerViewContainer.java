/*
 * Abstract pull-to-refresh container; subclasses make the inner view of type T.
 */
package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class InnerViewContainer<T extends View> extends PullRefreshContainer<T> {
    public InnerViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
