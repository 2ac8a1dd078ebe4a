package com.dianping.shield.component.widgets.internal;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The loading indicator of shield pages (pull-to-refresh header, loading view).
 */
public abstract class ShieldLoadingView extends FrameLayout {

    public ShieldLoadingView(Context context) {
        super(context);
    }

    public abstract void startLoading();

    public abstract void stopLoading();
}
