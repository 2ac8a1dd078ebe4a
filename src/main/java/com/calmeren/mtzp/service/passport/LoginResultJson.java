/*
 * Serializes the inherited login result fields, plus the added type and channel, into a JSON
 * object.
 */
package com.calmeren.mtzp.service.passport;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultJson extends com.dianping.titansmodel.UserInfoResult {

    public String type;
    public String channel;

    @Override
    public void writeToJSON(JSONObject json) {
        try {
            json.put("status", status);
            json.put("errorCode", errorCode);
            json.put("errorMsg", errorMsg);
            json.put("result", result);
            json.put("token", token);
            json.put("unionId", unionId);
            json.put("userId", userId);
            json.put("type", type);
            json.put("channel", channel);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject json = new JSONObject();
        writeToJSON(json);
        return json;
    }
}
