/*
 * Passes the animation from a close result to the view listener's onClose. Unlike the open
 * handler, it checks no code, and it does nothing when the data or the listener is null.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.interfaces.JsViewListener;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class CloseCommandResponseHandler extends JsAbstractResponseHandler {

    public CloseCommandResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse asyncResult) {
        CloseCommand.CloseData closeData = getDataInstance(asyncResult.getData(), CloseCommand.CloseData.class);
        if (closeData != null) {
            JsViewListener jsViewListener = jsBridge.getJsViewListener();
            if (jsViewListener != null) {
                jsViewListener.onClose(closeData.getAnimation());
            }
        }
    }
}
