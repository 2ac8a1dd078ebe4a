package com.meituan.android.mtnb.share;

import com.meituan.android.interfaces.NativeCommand;

public class ShareModule extends AbstractNativeShareModule {

    public ShareModule() throws Exception {
    }

    @Override
    protected Class<? extends NativeCommand> getShareCommandClass() {
        return ShareCommand.class;
    }

    @Override
    protected String getBusinessName() {
        return "basic";
    }

    @Override
    protected String getVersion() {
        return "0.0.1";
    }
}
