/*
 * Parses the page's arguments into a ConfirmMessage and returns it with code 10, so a response
 * handler can show the confirm dialog.
 */
package com.meituan.android.mtnb.system;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

public class ConfirmCommand extends JsAbstractWebviewCodeCommand {
    @Override
    protected Object onExecute(CommandResponse result) {
        ConfirmMessage message = new Gson().fromJson(this.message.getArgs(), ConfirmMessage.class);
        result.setCode(10);
        return message;
    }
}
