/*
 * Reads a style number and passes it unchanged through onStatusBarStyleChanged. It goes to the
 * activity when it implements OnWebviewChangedListener, and otherwise to the bridge's listener.
 * Whenever the method returns, the reply has status 0 and code 10, with "failed" only when nothing
 * was parsed.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import android.app.Activity;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.CommonResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.JsBridge;

public class SetStatusBarStyleCommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(CommandResponse message) {
        // An empty payload gives null here; malformed JSON throws, since the call is not in a try.
        StatusBarStyle statusBarStyle = new Gson().fromJson(this.message.getArgs(), StatusBarStyle.class);
        CommonResponse response = new CommonResponse();
        if (statusBarStyle != null) {
            JsBridge jsNativeBridge = getJsBridge();
            if (jsNativeBridge != null) {
                Activity activity = jsNativeBridge.getActivity();
                // instanceof is false for a null activity, which then falls to the bridge's
                // listener.
                if (activity instanceof OnWebviewChangedListener) {
                    ((OnWebviewChangedListener) activity).onStatusBarStyleChanged(statusBarStyle.style);
                } else {
                    OnWebviewChangedListener listener = jsNativeBridge.getWebviewChangedListener();
                    if (listener != null) {
                        listener.onStatusBarStyleChanged(statusBarStyle.style);
                    }
                }
            }
            response.message = "success";
        } else {
            response.message = "failed";
        }
        message.setCode(10);
        response.status = 0;
        return response;
    }

    class StatusBarStyle {

        int style;
    }
}
