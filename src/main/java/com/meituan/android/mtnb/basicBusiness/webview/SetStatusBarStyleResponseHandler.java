/*
 * Passes a non-null result with code 10 back to the page as the string getDataString builds from
 * the whole message. Any other result is ignored and nothing is sent.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class SetStatusBarStyleResponseHandler extends JsAbstractResponseHandler {

    public SetStatusBarStyleResponseHandler(JsBridge jsBridge) {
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
