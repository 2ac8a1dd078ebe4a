/*
 * Acts only on code 10, which OpenCommand sets once the args parse, and hands the url and
 * animation to the view listener's onOpen. Null data or a missing listener means nothing happens,
 * and no reply goes back to the page here.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.interfaces.JsViewListener;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class OpenCommandResponseHandler extends JsAbstractResponseHandler {
    public OpenCommandResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse asyncResult) {
        if (asyncResult.getCode() == 10) {
            //告诉容器，有一个页面打开了
            OpenCommand.OpenData openData = getDataInstance(asyncResult.getData(), OpenCommand.OpenData.class);
            if (openData != null) {
                JsViewListener jsViewListener = jsBridge.getJsViewListener();
                if (jsViewListener != null) {
                    jsViewListener.onOpen(openData.getUrl(), openData.getAnimation());
                }
            }

        }
    }
}
