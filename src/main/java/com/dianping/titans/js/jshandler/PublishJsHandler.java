/*
 * Re-sends a script's action and data string as an Android intent limited to this app's package,
 * then hands the same arguments to JsHandlerFactory.publish. The script gets an empty result on
 * success, or status fail if sending throws.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dianping.titans.js.JsHandlerFactory;

import org.json.JSONObject;

/**
 *jsb动作
 */
public class PublishJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String action = jsBean().argsJson.optString("action");
        String data = jsBean().argsJson.optString("data");
        // level defaults to 0 when absent, which takes the system broadcast path.
        int level = jsBean().argsJson.optInt("level", 0);
        JSONObject result = new JSONObject();
        try {
            Context context = jsHost().getContext();
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            intent.putExtra("data", data);
            // level 1 sends a local broadcast, otherwise a package-scoped system broadcast
            if(level == 1) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                context.sendBroadcast(intent);
            }
            // Reached only after the broadcast was sent, so an exception while sending skips
            // publishing and produces the fail status.
            JsHandlerFactory.publish(jsBean().argsJson);
        } catch (Exception e) {
            try {
                result.put("status", "fail");
            } catch (Exception e2) {
            }
        }
        jsCallback(result);
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
