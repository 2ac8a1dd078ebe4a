/*
 * Registers one command, "go", under the module name "pay", using whatever command class the
 * subclass returns from getPayCommandClass when onInit runs, so a concrete pay module differs only
 * in that class.
 */
package com.meituan.android.mtnb.pay;

import com.meituan.android.interfaces.NativeCommand;
import com.meituan.android.mtnb.JsAbstractModule;

/**
 * 抽象通用pay Js模块基类。所有外部的模块只需要实现{@link #getPayCommandClass()} 即可。
 */
public abstract class AbstractNativePayModule extends JsAbstractModule {

    public AbstractNativePayModule() throws Exception {
    }

    @Override
    protected void onInit() throws Exception {
        addCommand("go", getPayCommandClass());
    }

    @Override
    protected String getCurrentName() {
        return "pay";
    }

    protected abstract Class<? extends NativeCommand> getPayCommandClass();
}
