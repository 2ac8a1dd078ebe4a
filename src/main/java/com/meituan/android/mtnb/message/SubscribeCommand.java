/*
 * Registers a subscription requested by the webview: the JSON args give an action and a handler
 * id, which go to the Activity if it implements OnSubscribeMessageListener, else to the bridge's
 * subscribe listener. The handler id is echoed back as subId in the reply, which
 * SubscribeResponseHandler forwards because of code 10.
 */
package com.meituan.android.mtnb.message;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.JsBridge;

/**
 * native 向webview 订阅接口协议
 */
public class SubscribeCommand extends JsAbstractWebviewCodeCommand {
    @Override
    protected Object onExecute(CommandResponse message) {
        Gson gson = new Gson();

        Subscribe Subscribe = gson.fromJson(this.message.getArgs(), Subscribe.class);

        // An empty or missing action skips listener notification entirely, yet the reply below
        // still succeeds if a handler id is present.
        if (Subscribe != null && !TextUtils.isEmpty(Subscribe.action)) {
            Activity activity = getJsBridge().getActivity();
            if (activity != null && activity instanceof OnSubscribeMessageListener) {

                ((OnSubscribeMessageListener) activity).onSubscribeMessage(Subscribe.action, Subscribe.handlerId);
            } else {
                JsBridge jsBridge = getJsBridge();
                if (jsBridge != null) {
                    OnSubscribeMessageListener subscribeMessageListener = jsBridge.getSubscribeMessageListener();
                    if (subscribeMessageListener != null) {
                        subscribeMessageListener.
                                onSubscribeMessage(Subscribe.action, Subscribe.handlerId);
                    }
                }
            }
        }

        SubscribeResponse subscribeResponse = new SubscribeResponse();
        // Success depends only on a non-empty handlerId, not on whether any listener was notified;
        // e.g. args with action "a" and no handlerId notify the listener but return status 1,
        // "fail", with null data.
        if (Subscribe != null && !TextUtils.isEmpty(Subscribe.handlerId)) {
            SubscribeData subscribeData = new SubscribeData();
            subscribeData.subId = Subscribe.handlerId;
            subscribeResponse.data = subscribeData;
            subscribeResponse.status = 0;
            subscribeResponse.message = "success";
        } else {
            subscribeResponse.status = 1;
            subscribeResponse.message = "fail";
        }
        message.setCode(10);

        return subscribeResponse;
    }

    private static class SubscribeResponse {
        int status;
        String message;
        SubscribeData data;
    }

    private static class SubscribeData {
        String subId;
    }

    /***订阅  subId不需要现在告知webview**/
    private final class Subscribe  {
        String action;
        String handlerId ;
    }
}
