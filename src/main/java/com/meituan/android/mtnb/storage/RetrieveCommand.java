/*
 * Looks up a stored string for a key sent by the page and replies with status, message and a data
 * object. Gson turns the call's arguments into a Retrieve, PreferenceUtil reads the value through
 * the bridge's activity, and code 10 marks the result for the response handler.
 */
package com.meituan.android.mtnb.storage;

import com.google.gson.Gson;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

public final class RetrieveCommand extends JsAbstractWebviewCodeCommand {
    @Override
    protected Object onExecute(CommandResponse result) {
        Retrieve retrieve = new Gson().fromJson(this.message.getArgs(), Retrieve.class);
        JsNativeBridge bridge = getJsBridge();
        RetrieveResponse retrieveResponse = new RetrieveResponse();
        retrieveResponse.status = 0;
        retrieveResponse.message = "ok";
        RetrieveItem data = new RetrieveItem();
        if (retrieve != null && bridge != null) {
            data.value = PreferenceUtil.getValueByKey(bridge.getActivity(), retrieve.key);
        } else {
            // If the arguments fail to parse or no bridge exists, the page still gets status 0 and
            // "ok", with an empty value.
            data.value = "";
        }
        result.setCode(10);
        retrieveResponse.data = data;
        return retrieveResponse;
    }

    class Retrieve {
        String key;
    }

    class RetrieveItem {
        String value;
    }

    class RetrieveResponse {
        int status;

        String message;

        RetrieveItem data;
    }
}
