/*
 * Base for UI pieces that live inside a widget container. attach and detach set and clear the
 * context, and the view, host and container fields are read through getters. setVisible posts its
 * change onto the view's message queue, so it runs on a later pass of the UI thread and does
 * nothing if the widget was detached or lost its view in between. Subclasses supply createView and
 * may override onVisibilityChanged, which fires only when visibility flips between shown and not
 * shown; overrides of attach or detach must call super, as CallSuper marks.
 */
package com.sankuai.xm.imui.common.widget;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracer;

/**
 * H is the host type the widget reports through getHost; ListWidget binds it to ListWidgetHost.
 */
public abstract class BaseWidget<H> {
    Context context;
    View view;
    H host;
    BaseWidgetContainer container;

    @CallSuper
    public void attach(Context context) {
        this.context = context;
    }


    @CallSuper
    public void detach() {
        this.context = null;
    }

    protected void setVisible(final boolean visible) {
        if (getView() != null) {
            getView().post(new Runnable() {
                // Captured when the task is built on the calling thread, then restored in run so
                // the deferred work stays in the caller's trace.
                private TraceInfo trace = Tracer.capture();

                @Override
                public void run() {
                    Tracer.begin(trace);
                    // A null context means detach ran after posting; the trace is ended before
                    // returning so begin and end stay paired.
                    if (context == null || getView() == null) {
                        Tracer.end(trace);
                        return;
                    }
                    // false maps to INVISIBLE, not GONE, so the view keeps its layout space.
                    int visible2 = visible ? View.VISIBLE : View.INVISIBLE;
                    int old = getView().getVisibility();
                    if (old != visible2) {
                        getView().setVisibility(visible2);
                    }
                    // Example: old GONE and visible false gives oldVisible false, so no callback
                    // fires even though the view becomes INVISIBLE; old INVISIBLE and visible true
                    // calls onVisibilityChanged(true).
                    boolean oldVisible = old == View.VISIBLE;
                    if (oldVisible != visible) {
                        onVisibilityChanged(visible);
                    }
                    Tracer.end(trace);
                }
            });
        }
    }

    protected void onVisibilityChanged(boolean visible) {
    }


    protected abstract View createView(LayoutInflater inflater, ViewGroup root);

    public final Context getContext() {
        return context;
    }

    public View getView() {
        return view;
    }

    public H getHost() {
        return host;
    }

    public BaseWidgetContainer getContainer() {
        return container;
    }
}
