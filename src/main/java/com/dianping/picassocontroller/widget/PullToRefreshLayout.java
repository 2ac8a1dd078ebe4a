/*
 * Subclass with PullRefreshLayout's behaviour unchanged; its OnRefreshListener only extends the
 * parent's listener and adds no methods.
 */
package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshLayout extends PullRefreshLayout {

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener extends PullRefreshLayout.OnRefreshListener {
    }
}
