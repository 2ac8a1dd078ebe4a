/*
 * Sends a command's result back to the page as a data string, but only when the result carries
 * code 10. A null result or any other code sends nothing.
 */
package com.meituan.android.mtnb.storage;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class RetrieveResponseHandler extends JsAbstractResponseHandler {

    public RetrieveResponseHandler(JsBridge bridge) {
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
