/*
 * Relays unsubscribe replies to JavaScript via the bridge callback, acting only on non-null
 * responses whose code is 10, as set by UnSubscribeMessageCommand.
 */
package com.meituan.android.mtnb.message;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class UnSubscribeResponseHandler extends JsAbstractResponseHandler {
    public UnSubscribeResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse message) {
        if (message != null && message.getCode() == 10) {
            jsBridge.jsResponseCallback(getDataString(message));
        }
    }
}
