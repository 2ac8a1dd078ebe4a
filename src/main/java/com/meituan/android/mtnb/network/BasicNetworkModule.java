/*
 * Registers one page command, getNetworkType, mapped to GetNetworkTypeCommand, in the module named
 * network under business basic at version 0.0.1.
 */
package com.meituan.android.mtnb.network;

import com.meituan.android.mtnb.JsAbstractModule;

public class BasicNetworkModule extends JsAbstractModule {

    public BasicNetworkModule() throws Exception {
        super();
    }

    @Override
    protected void onInit() throws Exception {
        addCommand("getNetworkType", GetNetworkTypeCommand.class);
    }

    @Override
    protected String getCurrentName() {
        return "network";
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
