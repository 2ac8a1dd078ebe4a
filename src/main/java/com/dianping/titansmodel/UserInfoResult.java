package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of getUserInfo and login: a user id ("-1" when nobody is logged in), b union id,
 * c token.
 */
public class UserInfoResult extends BaseJsResult {

    public String a;
    public String b;
    public String c;

    @Override
    public void writeToJSON(JSONObject json) {
        super.writeToJSON(json);
        try {
            json.put("userId", a);
            json.put("unionId", b);
            json.put("token", c);
        } catch (JSONException ignored) {
        }
    }
}
