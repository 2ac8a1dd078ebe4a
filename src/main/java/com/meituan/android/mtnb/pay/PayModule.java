package com.meituan.android.mtnb.pay;

import com.meituan.android.interfaces.NativeCommand;

public class PayModule extends AbstractNativePayModule {

    public PayModule() throws Exception {
    }

    @Override
    protected Class<? extends NativeCommand> getPayCommandClass() {
        return PayCommand.class;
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
