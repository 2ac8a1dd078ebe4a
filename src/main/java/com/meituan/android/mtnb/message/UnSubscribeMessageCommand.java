/*
 * Handles a webview request to cancel a subscription identified by subId and action. An Activity
 * implementing OnUnsubscribeMessageListener decides the outcome through its boolean return.
 * Otherwise the bridge-level listener is called, and its result is not consulted. The reply
 * carries status 0 and "ok" or status 1 and "failed", with code 10 so UnSubscribeResponseHandler
 * forwards it.
 */
package com.meituan.android.mtnb.message;

import android.app.Activity;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.JsBridge;

/**
 * web 取消订阅
 */
public class UnSubscribeMessageCommand extends JsAbstractWebviewCodeCommand{

    @Override
    protected Object onExecute(CommandResponse message) {
        Gson gson = new Gson();
        UnSubscribeMessage unSubscribe = gson.fromJson(this.message.getArgs(), UnSubscribeMessage.class);
        Activity activity = getJsBridge().getActivity();
        boolean unSubscribeOK;
        if (unSubscribe != null && activity != null && activity instanceof OnUnsubscribeMessageListener) {
            unSubscribeOK =
                    ((OnUnsubscribeMessageListener) activity).onUnsubscribeMessage(unSubscribe.subId, unSubscribe.action);
        } else {
            JsBridge jsBridge = getJsBridge();

            if (jsBridge != null) {
                OnUnsubscribeMessageListener unSubscribeMessageListener = jsBridge.getUnSubscribeMessageListener();

                if (unSubscribeMessageListener != null && unSubscribe != null) {
                    unSubscribeMessageListener.
                            onUnsubscribeMessage(unSubscribe.subId, unSubscribe.action);
                }
            }
            // In this branch the result is reported as success even when no listener exists or the
            // args failed to parse, so only the Activity path can yield status 1.
            unSubscribeOK = true;
        }

        UnSubscribeMessageResponse response = new UnSubscribeMessageResponse();
        response.status = unSubscribeOK ? 0 : 1;
        response.message = unSubscribeOK ? "ok" : "failed";
        response.data = new Object();

        message.setCode(10);

        return response;
    }

    private final static class UnSubscribeMessageResponse {
        int status;
        String message;
        Object data;
    }

    /***取消订阅需要webview提高subId**/
    private final static class UnSubscribeMessage {
        String action;
        String subId;
        String handlerId;
    }
}
