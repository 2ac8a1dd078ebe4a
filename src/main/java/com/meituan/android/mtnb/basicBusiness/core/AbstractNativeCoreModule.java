/*
 * Registers the "core" module of the "basic" business at version 0.0.1 with five commands. init
 * runs the domain and signature check; delay, getUA and checkVersion have fixed classes;
 * subclasses choose the class behind webviewInit through getInitWebviewCommandClass.
 */
package com.meituan.android.mtnb.basicBusiness.core;

import com.meituan.android.interfaces.NativeCommand;
import com.meituan.android.mtnb.JsAbstractModule;

public abstract class AbstractNativeCoreModule extends JsAbstractModule {

    public AbstractNativeCoreModule() throws Exception {
    }

    @Override
    protected void onInit() throws Exception {
        addCommand("init",CheckAuthenticationCommand.class);
        addCommand("delay",DelayCommand.class);
        addCommand("webviewInit",getInitWebviewCommandClass());
        addCommand("getUA",GetUACommand.class);
        addCommand("checkVersion",CheckVersionCommand.class);
    }

    protected abstract Class<?extends NativeCommand> getInitWebviewCommandClass();

    @Override
    protected String getCurrentName() {
        return "core";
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
