/*
 * Reads a flag from the page's arguments and reports it through onNavigationBarHidden. It goes to
 * the activity when it implements OnWebviewChangedListener, and otherwise to the webview listener
 * the bridge holds.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import android.app.Activity;

import com.google.gson.Gson;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.CommonResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.JsBridge;

public class SetNavigationBarCommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(CommandResponse message) {
        // This parse is not in a try, so malformed JSON throws out of onExecute. An empty payload
        // gives null, and then no listener is called.
        NavigationBarFlag navigationBarFlag = new Gson().fromJson(this.message.getArgs(), NavigationBarFlag.class);

        JsNativeBridge jsNativeBridge = getJsBridge();
        if (navigationBarFlag != null && jsNativeBridge != null) {
            Activity activity = jsNativeBridge.getActivity();
            if (activity != null && activity instanceof OnWebviewChangedListener) {
                ((OnWebviewChangedListener) activity).onNavigationBarHidden(navigationBarFlag.flag);
            } else {
                // The sibling commands of the same base class assign getJsBridge() to a JsBridge
                // variable, so this check passes whenever the bridge is non-null.
                if (jsNativeBridge instanceof JsBridge) {
                    OnWebviewChangedListener listener = ((JsBridge) jsNativeBridge).getWebviewChangedListener();
                    if (listener != null) {
                        listener.onNavigationBarHidden(navigationBarFlag.flag);
                    }
                }
            }
        }
        // Reports success with status 0 and getCode() set to 10, even if nothing was parsed or no
        // listener existed.
        CommonResponse response = new CommonResponse();
        response.status = 0;
        response.message = "success";
        message.setCode(10);
        return response;
    }

    class NavigationBarFlag {

        int flag;
    }
}
