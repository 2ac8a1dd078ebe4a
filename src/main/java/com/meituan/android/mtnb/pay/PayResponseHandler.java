/*
 * Forwards pay results to JavaScript only when isSameWebview accepts the message, and drops
 * code-12 responses, which mark a payment still in progress; code-11 error replies and code-10
 * final results pass through.
 */
package com.meituan.android.mtnb.pay;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class PayResponseHandler extends JsAbstractWebviewCodeResponseHandler {
    public PayResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse message) {
        if (message.getCode() == 12) {
            return;
        }

        if (isSameWebview(message)) {
            jsBridge.jsResponseCallback(getDataString(message));
        }
    }
}
