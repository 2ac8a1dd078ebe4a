package com.sankuai.xm.imui.session.view;

import android.support.annotation.NonNull;
import android.view.View;

import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

/**
 * A host's extra adapter in front of the view's default one: the host's answer counts when it
 * handles the event, else the default's.
 */
public class ExtraMsgAdapterDecorator<A extends IExtraAdapter> {
    protected final A adapter;
    protected final A def;

    public ExtraMsgAdapterDecorator(A adapter, @NonNull A def) {
        this.adapter = adapter;
        this.def = def;
    }

    @SuppressWarnings("unchecked")
    public boolean onClick(View view, SessionMessageItem item) {
        return adapter != null && adapter.onClick(view, item) || def.onClick(view, item);
    }

    @SuppressWarnings("unchecked")
    public boolean onLongClick(View view, SessionMessageItem item) {
        return adapter != null && adapter.onLongClick(view, item) || def.onLongClick(view, item);
    }
}
