/*
 * Parses publish arguments (an action and an arbitrary info payload) from the command's JSON args
 * and hands them to one publish listener. The hosting Activity is used when it implements
 * OnPublishMessageListener, and otherwise the listener registered on the bridge. The reply always
 * reports status 0 with an empty data object, whether or not any listener received the message,
 * and code 10 marks it for PublishResponseHandler to forward.
 */
package com.meituan.android.mtnb.message;

import android.app.Activity;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.JsBridge;

/**
 * 向订阅者或者JS发送消息
 */
public class PublishCommand extends JsAbstractWebviewCodeCommand {
    @Override
    protected Object onExecute(CommandResponse message) {
        Gson gson = new Gson();
        Publish publish = gson.fromJson(this.message.getArgs(), Publish.class);

        if (publish != null) {
            Activity activity = getJsBridge().getActivity();

            // The Activity takes precedence, and the bridge-level listener is consulted only when
            // the Activity is absent or not a listener, so at most one listener receives each
            // publish.
            if (activity != null && activity instanceof OnPublishMessageListener) {

                ((OnPublishMessageListener) activity).onPublishMessage(publish.action, publish.info);
            } else {
                JsBridge jsBridge = getJsBridge();

                if (jsBridge != null) {
                    OnPublishMessageListener publishMessageListener = jsBridge.getPublishMessageListener();

                    if (publishMessageListener != null) {
                        publishMessageListener.
                                onPublishMessage(publish.action, publish.info);
                    }
                }
            }
        }

        message.setCode(10);
        PublishResponse response = new PublishResponse();
        response.status = 0;
        response.message = "success";
        response.data = new Object();
        return response;
    }

    private class PublishResponse {
        int status;
        String message;
        Object data;
    }

    /**
     * Gson target for the args; info is typed Object, so any JSON value is passed through in
     * Gson's generic form.
     */
    private final static class Publish {
        String action;
        Object info;
    }
}
