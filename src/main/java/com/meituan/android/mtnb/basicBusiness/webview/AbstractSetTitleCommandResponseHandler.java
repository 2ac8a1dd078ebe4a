/*
 * Base handler for title results. On any code other than 11, it reads the title from the result,
 * replaces the result data with a confirmation text, and calls the view listener's HTML or plain
 * title method depending on isHtmlText.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.interfaces.JsViewListener;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public abstract class AbstractSetTitleCommandResponseHandler extends JsAbstractResponseHandler {
    protected boolean isHtmlText;

    public AbstractSetTitleCommandResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse asyncResult) {
        if (asyncResult.getCode() != 11) {
            //获取标题
            SetTitleCommand.SetTitleData setTitleData = getDataInstance(asyncResult.getData(), SetTitleCommand.SetTitleData.class);
            if (setTitleData != null) {
                JsViewListener jsViewListener = jsBridge.getJsViewListener();
                if (jsViewListener != null) {
                    // Overwriting the data is safe only because the title was already read from
                    // it; the text sent back reads e.g. "setTitle ok isHtmlText false".
                    asyncResult.setData("setTitle ok isHtmlText " + isHtmlText);
                    if (isHtmlText) {
                        jsViewListener.onSetHtmlTitle(setTitleData.getTitle(), getDataString(asyncResult));
                    } else {
                        jsViewListener.onSetTitle(setTitleData.getTitle(), getDataString(asyncResult));
                    }
                }
            }

        }

    }
}
