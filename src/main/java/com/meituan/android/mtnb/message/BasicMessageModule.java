/*
 * Registers the page's publish, subscribe and unsubscribe commands, the last mapped to
 * UnSubscribeMessageCommand, in the module named message under business basic at version 0.0.1.
 */
package com.meituan.android.mtnb.message;

import com.meituan.android.mtnb.JsAbstractModule;

public class BasicMessageModule extends JsAbstractModule {

    public BasicMessageModule() throws Exception {
        super();
    }

    @Override
    protected void onInit() throws Exception {
        addCommand("publish", PublishCommand.class);
        addCommand("subscribe", SubscribeCommand.class);
        // The command name is all lowercase, unlike the class.
        addCommand("unsubscribe", UnSubscribeMessageCommand.class);
    }

    @Override
    protected String getCurrentName() {
        return "message";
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
