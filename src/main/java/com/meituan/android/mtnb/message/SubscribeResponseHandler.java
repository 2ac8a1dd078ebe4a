/*
 * Passes the subscribe reply back to JavaScript through the bridge callback when the response is
 * non-null and has code 10, which SubscribeCommand sets on every reply; anything else is ignored.
 */
package com.meituan.android.mtnb.message;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class SubscribeResponseHandler extends JsAbstractResponseHandler {
    public SubscribeResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse message) {
        if (message != null && message.getCode() == 10) {
            jsBridge.jsResponseCallback(getDataString(message));
        }
    }
}
