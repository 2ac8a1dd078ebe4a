/*
 * Parses the page's arguments into a PromptMessage and returns it with code 10 for a response
 * handler that shows the prompt.
 */
package com.meituan.android.mtnb.system;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

public class PromptCommand extends JsAbstractWebviewCodeCommand {
    @Override
    protected Object onExecute(CommandResponse result) {
        PromptMessage promptMessage = new Gson().fromJson(this.message.getArgs(), PromptMessage.class);
        result.setCode(10);
        return promptMessage;
    }
}
