package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A refresh layout holding the inner view its subclass makes.
 */
public abstract class PullRefreshContainer<T extends View> extends PullToRefreshLayout implements WrapperView {
    private final T innerView;

    public PullRefreshContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerView = setInnerView(context);
        addView(innerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Makes the inner view (called once, from the constructor). */
    public abstract T setInnerView(Context context);

    @Override
    public T getInnerView() {
        return innerView;
    }
}
