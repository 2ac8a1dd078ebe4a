/*
 * Registers the page's store and retrieve commands, mapped to StoreCommand and RetrieveCommand, in
 * the module named storage under business basic at version 0.0.1.
 */
package com.meituan.android.mtnb.storage;

import com.meituan.android.mtnb.JsAbstractModule;

public class BasicStorageModule extends JsAbstractModule {

    public BasicStorageModule() throws Exception {
        super();
    }

    @Override
    protected void onInit() throws Exception {
        addCommand("store", StoreCommand.class);
        addCommand("retrieve", RetrieveCommand.class);
    }

    @Override
    protected String getCurrentName() {
        return "storage";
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
