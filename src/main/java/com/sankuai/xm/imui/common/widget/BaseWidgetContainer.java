/*
 * A LinearLayout that owns a list of widgets: installWidgets wires each widget to this container
 * and the host, attaches it and adds its view. uninstallWidgets detaches each widget and then
 * removes every child view.
 */
package com.sankuai.xm.imui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of widgets: installing one attaches it to the host and adds its view; uninstalling
 * detaches them all.
 */
public class BaseWidgetContainer<W extends BaseWidget> extends LinearLayout {
    private final List<W> widgets = new ArrayList<>();

    public BaseWidgetContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unchecked")
    public void installWidgets(Object host, List<W> list) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (W widget : list) {
            // Container and host are set before attach and createView, so both already see them.
            widget.container = this;
            widget.host = host;
            widget.attach(getContext());
            widget.view = widget.createView(inflater, this);
            // A widget without a view is still tracked and later detached.
            if (widget.view != null) {
                addView(widget.view);
            }
            widgets.add(widget);
        }
    }

    public void uninstallWidgets() {
        for (W widget : widgets) {
            widget.detach();
            // The host reference is dropped; the container reference is left as it was.
            widget.host = null;
        }
        widgets.clear();
        removeAllViews();
    }

    public List<W> getInstalledWidgets() {
        // A copy, so callers cannot change the installed list.
        return new ArrayList<>(widgets);
    }

    /**
     * The origin of a data change handed to the widgets.
     */
    public static class Request {
        private final int originCode;

        public Request(int originCode) {
            this.originCode = originCode;
        }

        public int getOriginCode() {
            return originCode;
        }
    }
}
