/*
 * Parses the page's arguments into an AlertMessage and returns it with code 10, leaving the
 * showing of the dialog to a response handler.
 */
package com.meituan.android.mtnb.system;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

class AlertCommand extends JsAbstractWebviewCodeCommand {
    @Override
    protected Object onExecute(CommandResponse result) {
        AlertMessage alertMessage = new Gson().fromJson(this.message.getArgs(), AlertMessage.class);
        result.setCode(10);
        return alertMessage;
    }
}
