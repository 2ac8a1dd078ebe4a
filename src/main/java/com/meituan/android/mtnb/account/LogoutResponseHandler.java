/*
 * Delivers logout replies to the page. For any code other than 12, a successful LogoutResult
 * clears the "token" cookie by setting an empty value. The reply then goes to script when it
 * belongs to the same WebView; otherwise, after a successful logout, the returned http(s) URL is
 * loaded.
 */
package com.meituan.android.mtnb.account;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeResponseHandler;
import com.meituan.android.mtnb.JsBridge;
import com.meituan.android.mtnb.util.CookieUtils;

import java.net.HttpCookie;

public class LogoutResponseHandler extends JsAbstractWebviewCodeResponseHandler {
    public LogoutResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse message) {
        if(message.getCode() != 12){
            AbstractLogoutCommand.LogoutResult data = null;
            if(message.getInnerData() instanceof AbstractLogoutCommand.LogoutResult){
                data = (AbstractLogoutCommand.LogoutResult) message.getInnerData();
                if(data.isLogoutOk()){
                    // An empty value is written rather than the cookie being removed; it matches
                    // the "token" name that LoginResponseHandler writes.
                    CookieUtils.setCookie(new HttpCookie("token",""));
                }
            }

            if(this.jsBridge != null)
                if(isSameWebview(message)){
                    jsBridge.jsResponseCallback(getDataString(message));
                }else {
                    if(data != null && data.isLogoutOk()){
                        // The isEmpty test repeats the one inside isWebUrl; either way, an empty
                        // or non-http(s) URL loads nothing.
                        if(!TextUtils.isEmpty(data.getUrl()) && isWebUrl(data.getUrl())){
                            jsBridge.loadUrl(data.getUrl());
                        }

                    }
                }
        }
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
