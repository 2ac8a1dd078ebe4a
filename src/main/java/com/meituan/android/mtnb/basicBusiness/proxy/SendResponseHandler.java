/*
 * Forwards a send result to the page only when it belongs to the same webview and is not code 12.
 * Code 12 is the immediate "is sending" reply SendCommand returns, so the page sees only the later
 * outcome.
 */
package com.meituan.android.mtnb.basicBusiness.proxy;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class SendResponseHandler extends JsAbstractWebviewCodeResponseHandler {

    public SendResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse asyncResult) {
        if (asyncResult.getCode() != 12) {
            if (isSameWebview(asyncResult)) {
                jsBridge.jsResponseCallback(getDataString(asyncResult));
            }
        }
    }
}
