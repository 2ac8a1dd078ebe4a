package com.meituan.android.mtnb.basicBusiness.core;

import com.meituan.android.interfaces.NativeCommand;

public class NativeCoreModule extends AbstractNativeCoreModule {

    public NativeCoreModule() throws Exception {
    }

    @Override
    protected Class<? extends NativeCommand> getInitWebviewCommandClass() {
        return WebviewInitCommand.class;
    }
}
