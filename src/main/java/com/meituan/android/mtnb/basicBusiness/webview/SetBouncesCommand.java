/*
 * Passes the page's bounce setting, an integer read from the JSON key enable, to the Activity when
 * it implements OnWebviewChangedListener, or else to the bridge's listener. The reply is status 0
 * with code 10. The message is "success" whenever the args parse, even with no bridge or listener,
 * and "failed" only when they parse to null.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import android.app.Activity;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.CommonResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.JsBridge;

public class SetBouncesCommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(CommandResponse asyncResult) {
        CommonResponse commonResponse = new CommonResponse();
        Bounces bounces = new Gson().fromJson(message.getArgs(), Bounces.class);
        if (bounces != null) {
            JsBridge jsBridge = getJsBridge();
            if (jsBridge != null) {
                Activity activity = jsBridge.getActivity();
                if (activity != null && activity instanceof OnWebviewChangedListener) {
                    ((OnWebviewChangedListener) activity).onBouncesEnableChanged(bounces.enable);
                } else {
                    OnWebviewChangedListener onWebviewChangedListener = jsBridge.getWebviewChangedListener();
                    if (onWebviewChangedListener != null) {
                        onWebviewChangedListener.onBouncesEnableChanged(bounces.enable);
                    }
                }
            }
            commonResponse.message = "success";
        } else {
            commonResponse.message = "failed";
        }

        asyncResult.setCode(10);
        commonResponse.status = 0;
        return commonResponse;
    }

    class Bounces {
        /**
         * Stays 0 when the key is absent, so a bare object forwards 0.
         */
        int enable;
    }
}
