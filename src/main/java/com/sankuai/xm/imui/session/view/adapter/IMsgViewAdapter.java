package com.sankuai.xm.imui.session.view.adapter;

/**
 * The host's adapters of a session's message views: one for all views, and one per view type
 * (null: the default).
 */
public interface IMsgViewAdapter {
    ICommonAdapter getCommonAdapter();

    IExtraAdapter getExtraAdapter(int viewType);
}
