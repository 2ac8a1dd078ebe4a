/*
 * Sends finished authentication replies back to page script. Messages with code 12 are skipped,
 * and others reach jsResponseCallback only when isSameWebview accepts them; a null message is
 * ignored.
 */
package com.meituan.android.mtnb.basicBusiness.core;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class CheckAuthenticationResponseHandler extends JsAbstractWebviewCodeResponseHandler {
    public CheckAuthenticationResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse message) {
        if(message != null && message.getCode() != 12){
            if(isSameWebview(message)){
                jsBridge.jsResponseCallback(getDataString(message));
            }
        }
    }
}
