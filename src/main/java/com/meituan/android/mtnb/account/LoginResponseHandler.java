/*
 * Delivers login replies back to the page. For any code other than 12, a non-empty token in
 * LoginResult is stored as a "token" cookie. The reply is then passed to script if it belongs to
 * the same WebView; otherwise, after a successful login, the returned http(s) URL is loaded.
 */
package com.meituan.android.mtnb.account;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeResponseHandler;
import com.meituan.android.mtnb.JsBridge;
import com.meituan.android.mtnb.util.CookieUtils;

import java.net.HttpCookie;

public class LoginResponseHandler extends JsAbstractWebviewCodeResponseHandler {
    public LoginResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse message) {
        AbstractLoginCommand.LoginResult data = null;
        if(message.getCode() != 12){
            if(message.getInnerData() instanceof AbstractLoginCommand.LoginResult){
                data = (AbstractLoginCommand.LoginResult) message.getInnerData();

                if(!TextUtils.isEmpty(data.getToken())){
                    CookieUtils.setCookie(new HttpCookie("token",data.getToken()));
                }
            }
            if(this.jsBridge != null)
                if(isSameWebview(message)){
                    jsBridge.jsResponseCallback(getDataString(message));
                }else {
                    // Only http and https URLs are loaded; a relative path has a null scheme and
                    // is skipped.
                    if(data != null && data.isOk() && isWebUrl(data.getUrl())){
                        jsBridge.loadUrl(data.getUrl());
                    }
                }
        }

    }

    /**
     * Trims before parsing so leading spaces don't hide the scheme; null or empty input returns
     * false.
     */
    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
