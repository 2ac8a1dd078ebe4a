/*
 * Supplies the RecyclerView that the pull-refresh container wraps and routes adapter calls to it.
 */
package com.dianping.picasso.view.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dianping.picassocontroller.widget.PullRefreshContainer;

/**
 * The view of a list node: a vertical RecyclerView inside pull-down refresh.
 */
public class PicassoListView extends PullRefreshContainer<RecyclerView> implements ListComponentView {

    public PicassoListView(Context context) {
        this(context, null);
    }

    public PicassoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the inner view. A LinearLayoutManager, in its default vertical orientation, lays
     * items out in one column.
     */
    @Override
    public RecyclerView setInnerView(Context context) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        return list;
    }

    /**
     * This view keeps no adapter of its own; both adapter methods read and write the inner
     * RecyclerView.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        getInnerView().setAdapter(adapter);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return getInnerView().getAdapter();
    }
}
