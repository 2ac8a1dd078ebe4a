package com.meituan.android.mtnb.account;

import com.meituan.android.interfaces.NativeCommand;

/**
 * account: getUserInfo. No login or logout command is set (null is skipped by addCommand).
 */
public class AccountModule extends AbstractAccountNativeModule {

    public AccountModule() throws Exception {
    }

    @Override
    protected Class<? extends NativeCommand> getLoginCommandClass() {
        return null;
    }

    @Override
    protected Class<? extends NativeCommand> getLogoutCommandClass() {
        return null;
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
