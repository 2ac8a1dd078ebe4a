package com.sankuai.xm.imui.session.view.adapter.impl;

import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;

/**
 * The default message view adapters: CommonAdapter for all views, the views' own for each type.
 */
public class MsgViewAdapter implements IMsgViewAdapter {
    private ICommonAdapter commonAdapter;

    @Override
    public ICommonAdapter getCommonAdapter() {
        if (commonAdapter == null) {
            commonAdapter = new CommonAdapter();
        }
        return commonAdapter;
    }

    @Override
    public IExtraAdapter getExtraAdapter(int viewType) {
        return null;
    }
}
