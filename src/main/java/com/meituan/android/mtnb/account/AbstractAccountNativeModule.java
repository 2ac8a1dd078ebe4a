/*
 * Registers the commands of the script-facing "account" module: login, logout and getUserInfo.
 * Subclasses choose the classes behind login and logout through the two abstract getters, which
 * onInit calls. getUserInfo is fixed to GetUserInfoCommand.
 */
package com.meituan.android.mtnb.account;

import com.meituan.android.interfaces.NativeCommand;
import com.meituan.android.mtnb.JsAbstractModule;

public abstract class AbstractAccountNativeModule extends JsAbstractModule {

    public AbstractAccountNativeModule() throws Exception {
        super();
    }

    @Override
    protected void onInit()throws Exception {
        addCommand("login", getLoginCommandClass());
        addCommand("logout",getLogoutCommandClass());
        addCommand("getUserInfo",GetUserInfoCommand.class);
    }

    @Override
    protected String getCurrentName() {
        return "account";
    }

    protected abstract Class<? extends NativeCommand> getLoginCommandClass() ;

    protected abstract Class<? extends NativeCommand> getLogoutCommandClass() ;

}
