/*
 * Forwards a result's data string to the page only when the result is non-null and its code is 10;
 * any other code sends nothing back.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import android.annotation.TargetApi;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class NavigationBarResponseHandler extends JsAbstractResponseHandler {
    public NavigationBarResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }


    @Override
    @TargetApi(11)
    protected void onHanderResult(CommandResponse asyncResult) {
        if (asyncResult != null) {
            if (asyncResult.getCode() == 10) {
                jsBridge.jsResponseCallback(getDataString(asyncResult));
            }
        }
    }
}
