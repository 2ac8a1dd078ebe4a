/*
 * Passes a script message's type and optional data object on to the host when the host is a
 * KNBJsHost, and reports an error naming the type back to the script for any other host.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.js.KNBJsHost;

import org.json.JSONObject;

public class PostMessageJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        JSONObject args = jsBean().argsJson;
        if (args == null) {
            jsCallbackErrorMsg("no args");
            return;
        }
        String type = args.optString("type");
        if (jsHost() instanceof KNBJsHost) {
            ((KNBJsHost) jsHost()).onMessageReceive(type, args.optJSONObject("data"));
        } else {
            jsCallbackErrorMsg("illegal type [" + type + "]");
        }
    }
}
