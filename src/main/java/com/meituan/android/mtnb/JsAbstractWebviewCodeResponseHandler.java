package com.meituan.android.mtnb;

import android.text.TextUtils;

import com.meituan.android.interfaces.CommandResponse;

public abstract class JsAbstractWebviewCodeResponseHandler extends JsAbstractResponseHandler {
    public JsAbstractWebviewCodeResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    protected <T> T getResultData(CommandResponse response,Class<T> clazz){

        // Returns null for a null response; otherwise returns the getInnerData() payload if getDataInstance
        // accepts it for clazz.
        return response == null?null:getDataInstance(response.getInnerData(), clazz);

    }

    protected boolean isSameWebview(CommandResponse response) {
        boolean result = false;
        // A null bridge or WebView yields false. The result is true only when getInnerData() holds InnerData
        // whose code equals the current WebView's hashCode string.
        if (response == null || jsBridge == null || jsBridge.getWebView() == null) return false;
        Object temp = response.getInnerData();
        if (temp != null && temp instanceof JsAbstractWebviewCodeCommand.InnerData) {
            JsAbstractWebviewCodeCommand.InnerData data = (JsAbstractWebviewCodeCommand.InnerData) temp;
            String webViewCode = jsBridge.getWebView().hashCode() + "";
            result = TextUtils.equals(webViewCode, data.getWebViewCode());
        }
        return result;
    }
}
