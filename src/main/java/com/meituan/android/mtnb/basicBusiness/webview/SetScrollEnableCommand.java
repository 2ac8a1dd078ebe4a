/*
 * Reads an enable value, folds it to 0 or 1, and passes it through onScrollEnableChanged. It goes
 * to the activity when it implements OnWebviewChangedListener, and otherwise to the bridge's
 * listener. The code 10 set at the end is the value SetScrollEnableResponseHandler checks for.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import android.app.Activity;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.CommonResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.JsBridge;

public class SetScrollEnableCommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(CommandResponse message) {
        // Not in a try, so malformed JSON throws out of onExecute.
        Scroll scroll = new Gson().fromJson(this.message.getArgs(), Scroll.class);
        CommonResponse response = new CommonResponse();
        if (scroll != null) {
            // Any nonzero value becomes 1, so 5 or -1 gives 1, while 0 or a missing field stays 0.
            if (scroll.enable != 0) {
                scroll.enable = 1;
            }
            JsBridge jsNativeBridge = getJsBridge();
            if (jsNativeBridge != null) {
                Activity activity = jsNativeBridge.getActivity();
                if (activity != null && activity instanceof OnWebviewChangedListener) {
                    ((OnWebviewChangedListener) activity).onScrollEnableChanged(scroll.enable);
                } else {
                    OnWebviewChangedListener listener = jsNativeBridge.getWebviewChangedListener();
                    if (listener != null) {
                        listener.onScrollEnableChanged(scroll.enable);
                    }
                }
            }
            response.message = "success";
        } else {
            // A null parse, as from an empty payload, gives "failed" but still status 0 and getCode() of
            // 10.
            response.message = "failed";
        }
        message.setCode(10);
        response.status = 0;
        return response;
    }

    class Scroll {

        int enable;
    }
}
