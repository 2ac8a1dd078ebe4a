/*
 * Forwards a command result to the page only when it is non-null and has code 10, using the string
 * getDataString makes of the whole message. Any other result is dropped without a reply.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class SetScrollEnableResponseHandler extends JsAbstractResponseHandler {

    public SetScrollEnableResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse message) {
        if (message == null) {
            return;
        }
        if (message.getCode() != 10) {
            return;
        }
        jsBridge.jsResponseCallback(getDataString(message));
    }
}
