/*
 * Forwards version-check replies to page script only when their code is 10; other codes and null
 * messages are dropped. Unlike the authentication handler, there is no same-WebView check.
 */
package com.meituan.android.mtnb.basicBusiness.core;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class CheckVersionResponseHandler extends JsAbstractResponseHandler {
    public CheckVersionResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse message) {
        if(message != null && message.getCode() == 10){
            jsBridge.jsResponseCallback(getDataString(message));
        }
    }
}
