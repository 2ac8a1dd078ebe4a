package com.sankuai.xm.imui.session.view;

import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.CommonAdapter;

/**
 * The host's message view adapter made safe: no adapter, or no common adapter, falls back to the
 * defaults.
 */
public class MsgViewAdapterDecorator implements IMsgViewAdapter {
    private final IMsgViewAdapter adapter;
    private final ICommonAdapter defaultCommonAdapter = new CommonAdapter();

    public MsgViewAdapterDecorator(IMsgViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public ICommonAdapter getCommonAdapter() {
        ICommonAdapter common = adapter != null ? adapter.getCommonAdapter() : null;
        return common != null ? common : defaultCommonAdapter;
    }

    @Override
    public IExtraAdapter getExtraAdapter(int viewType) {
        return adapter != null ? adapter.getExtraAdapter(viewType) : null;
    }

    /**
     * The extra adapter of the view's type, handed to the view when it is bound.
     */
    public IExtraAdapter getAdapterFor(int viewType, BaseCommonView view) {
        return getExtraAdapter(viewType);
    }
}
