/*
 * Registers one page command, send, mapped to SendCommand, and names the module proxy under
 * business basic at version 0.0.1.
 */
package com.meituan.android.mtnb.basicBusiness.proxy;

import com.meituan.android.mtnb.JsAbstractModule;

public class BasicProxyModule extends JsAbstractModule {

    public BasicProxyModule() throws Exception {
        super();
    }

    @Override
    protected void onInit() throws Exception {
        addCommand("send", SendCommand.class);
    }

    @Override
    protected String getCurrentName() {
        return "proxy";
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
