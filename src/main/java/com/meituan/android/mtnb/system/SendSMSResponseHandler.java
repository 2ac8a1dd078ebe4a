/*
 * Passes an SMS command's result to the page as a data string when its code is 10. A null result
 * or any other code sends nothing.
 */
package com.meituan.android.mtnb.system;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class SendSMSResponseHandler extends JsAbstractResponseHandler {

    public SendSMSResponseHandler(JsBridge bridge) {
        super(bridge);
    }

    @Override
    protected void onHanderResult(CommandResponse result) {
        if (result == null) {
            return;
        }
        if (result.getCode() == 10) {
            jsBridge.jsResponseCallback(getDataString(result));
        }
    }
}
