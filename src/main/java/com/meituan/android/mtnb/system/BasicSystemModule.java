/*
 * Registers six page commands, alert, confirm, prompt, appInstalled, sendSMS and getContacts, each
 * with its own command class, in the module named system under business basic at version 0.0.1.
 */
package com.meituan.android.mtnb.system;

import com.meituan.android.mtnb.JsAbstractModule;

public class BasicSystemModule extends JsAbstractModule {

    public BasicSystemModule() throws Exception {
        super();
    }

    @Override
    protected void onInit() throws Exception {
        addCommand("alert", AlertCommand.class);
        addCommand("confirm", ConfirmCommand.class);
        addCommand("prompt", PromptCommand.class);
        addCommand("appInstalled", AppInstalledCommand.class);
        addCommand("sendSMS", SendSMSCommand.class);
        addCommand("getContacts", GetContactsCommand.class);
    }

    @Override
    protected String getCurrentName() {
        return "system";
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
