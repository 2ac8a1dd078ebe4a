/*
 * Base for helpers that decorate a host ViewGroup. The context comes in at construction and the
 * root view through setRootView. attachHost stores the host and at once calls setupView, so
 * setRootView must come first whenever setupView reads the root view.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class HostDelegate<T extends ViewGroup> {

    private Context context;

    private T host;

    private View rootView;

    public T getHost() {
        return host;
    }

    public HostDelegate(Context context) {
        this.context = context;
    }

    public void attachHost(T host) {
        this.host = host;
        setupView();
    }

    public Context getContext() {
        return context;
    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public abstract void setupView();

}
