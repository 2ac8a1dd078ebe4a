/*
 * Registers a single command, "invoke", under the module name "share", taking the command class
 * from the subclass's getShareCommandClass during onInit, so each concrete share module differs
 * only in that class.
 */
package com.meituan.android.mtnb.share;

import com.meituan.android.interfaces.NativeCommand;
import com.meituan.android.mtnb.JsAbstractModule;

/**
 * 抽象通用share Js模块基类。所有外部的模块只需要实现{@link #getShareCommandClass()} 即可。
 */
public abstract class AbstractNativeShareModule extends JsAbstractModule {
    public AbstractNativeShareModule() throws Exception {
    }

    @Override
    protected void onInit() throws Exception {
        addCommand("invoke", getShareCommandClass());
    }

    @Override
    protected String getCurrentName() {
        return "share";
    }

    protected abstract Class<? extends NativeCommand> getShareCommandClass();
}
