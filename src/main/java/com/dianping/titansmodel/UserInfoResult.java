package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of getUserInfo and login: user id ("-1" when nobody is logged in), union id,
 * token.
 */
public class UserInfoResult extends BaseJsResult {

    public String userId;
    public String unionId;
    public String token;

    @Override
    public void writeToJSON(JSONObject json) {
        super.writeToJSON(json);
        try {
            json.put("userId", userId);
            json.put("unionId", unionId);
            json.put("token", token);
        } catch (JSONException ignored) {
        }
    }
}
