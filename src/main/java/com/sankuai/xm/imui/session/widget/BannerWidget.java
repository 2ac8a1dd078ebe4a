/*
 * Hosts a banner whose content view comes from an IBannerAdapter, wrapped in a RelativeLayout, and
 * tells the adapter to release its resources on detach. The adapter must be set before the view is
 * created, because only createView reads it.
 */
package com.sankuai.xm.imui.session.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sankuai.xm.imui.common.adapter.IBannerAdapter;
import com.sankuai.xm.imui.common.widget.ListWidget;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;

public class BannerWidget extends ListWidget<SessionMessageItem> {


    private IBannerAdapter adapter;

    public void setAdapter(IBannerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        Context context = inflater.getContext();
        RelativeLayout base = new RelativeLayout(context);
        // With no adapter, or a null child, the empty wrapper is still returned, so the widget
        // always has a view.
        if (adapter != null) {
            final View child = adapter.onCreateView(inflater, base);
            if (child != null) {
                base.addView(child);
            }
        }
        return base;
    }

    @Override
    public void detach() {
        if (adapter != null) {
            adapter.onDestroy();
        }
        super.detach();
    }

}
