/*
 * Forwards a result's data string to the page only when the result is non-null with code 10; any
 * other result is dropped silently.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class SetBouncesResponseHandler extends JsAbstractResponseHandler {

    public SetBouncesResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse asyncResult) {
        if (asyncResult != null && asyncResult.getCode() == 10) {
            jsBridge.jsResponseCallback(getDataString(asyncResult));
        }
    }
}
