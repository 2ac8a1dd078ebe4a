/*
 * Adapts the bridge's JsCallback to a Picasso bridge callback: host results become sendAction
 * calls, and errors become sendFail calls carrying an errMsg object.
 */
package com.dianping.bridge.callback;

import org.json.JSONException;
import org.json.JSONObject;

public class PicassoCallback implements JsCallback{
    com.dianping.picassocontroller.bridge.JsCallback bridge;

    public PicassoCallback(com.dianping.picassocontroller.bridge.JsCallback callback){
        bridge = callback;
    }

    // Success, failure and "next" updates are passed on to the Picasso bridge without the "result" field
    @Override
    public void onResult(JSONObject jsonObject, String s) {
        if(bridge!=null){
            try {
                // Status may be a word or a digit, so "success" or "1" and "fail" or "0" are all
                // accepted; any other status without a "next" result is dropped and never reaches
                // the bridge.
                if(jsonObject.has("status")&&("success".equals(jsonObject.getString("status"))||"1".equals(jsonObject.getString("status")))){
                    if(jsonObject.has("result")){
                        jsonObject.remove("result");
                    }
                    bridge.sendAction(jsonObject);
                }else
                     if(jsonObject.has("status")&&("fail".equals(jsonObject.get("status"))||"0".equals(jsonObject.getString("status")))){
                    if(jsonObject.has("result")){
                        jsonObject.remove("result");
                    }
                    // Failures also go through sendAction, not sendFail, so the status field is
                    // the only thing that separates them from successes.
                    bridge.sendAction(jsonObject);
                    }
                else
                         if(jsonObject.has("result")&&"next".equals(jsonObject.getString("result"))){
                            jsonObject.remove("result");
                            bridge.sendAction(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String s) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Example: onError("timeout") sends {"errMsg":"timeout"}; with no bridge, nothing is
            // sent.
            jsonObject.put("errMsg",s);
            if(bridge!=null){
                bridge.sendFail(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
