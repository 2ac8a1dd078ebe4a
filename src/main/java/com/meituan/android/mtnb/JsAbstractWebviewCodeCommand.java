/*
 * Command base that tags each response with the hash code of the WebView it was bound to, so
 * response handlers can tell which WebView a result belongs to. setJsBridge keeps the bridge
 * weakly and records the code; toNotify then places that code in an InnerData on the response
 * before the base notification runs.
 */
package com.meituan.android.mtnb;

import android.webkit.WebView;

import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.CommandResponse;

import java.lang.ref.WeakReference;

/**
 * @Desc: 增加webviewcode
 */
public abstract class JsAbstractWebviewCodeCommand extends JsAbstractNativeCommand {

    @Override
    public void setJsBridge(JsNativeBridge jsBridge) {
        if (jsBridge != null) {
            // The cast requires the bridge to be a JsBridge; any other JsNativeBridge throws
            // ClassCastException here.
            jsBridgeWeakReference = new WeakReference<JsBridge>((JsBridge) jsBridge);
            WebView webView = jsBridge.getWebView();
            if (webView != null) {
                // Example: a WebView whose hashCode is 12345 gives the code "12345", which
                // isSameWebview compares against; without a WebView the code stays null.
                webViewCode = webView.hashCode()+"";
            }
        }
    }

    protected JsBridge getJsBridge(){
        // Returns null if setJsBridge never received a bridge or once the bridge has been
        // collected.
        return jsBridgeWeakReference==null?null:jsBridgeWeakReference.get();
    }

    @Override
    protected void toNotify(CommandResponse response, Object execResulet) {
        // Unlike the base class, nothing is notified when execResulet is null. InnerData is placed
        // only into an empty getInnerData() slot; any other object already there gets no code.
        if (response != null && execResulet != null) {
            if (response.getInnerData() == null) {
                response.setInnerData(new InnerData());
            }
            if (response.getInnerData() instanceof InnerData) {
                InnerData innerData = (InnerData) response.getInnerData();
                innerData.setWebViewCode(webViewCode);
            }
            super.toNotify(response, execResulet);
        }
    }

    protected  WeakReference<JsBridge> jsBridgeWeakReference;

    protected String webViewCode;


    public static class InnerData{
        String webViewCode;

        public String getWebViewCode() {
            return webViewCode;
        }

        public void setWebViewCode(String webViewCode) {
            this.webViewCode = webViewCode;
        }
    }
}
