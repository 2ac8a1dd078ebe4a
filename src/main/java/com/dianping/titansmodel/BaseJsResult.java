package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of a bridge call: status ("success", "fail", "action"), error code and message, and
 * what the subclasses add in writeToJSON.
 */
public class BaseJsResult {

    public String status;
    public int errorCode;
    public String errorMsg;
    public String result;

    public void writeToJSON(JSONObject json) {
        try {
            json.put("status", status);
            json.put("errorCode", errorCode);
            json.put("errMsg", errorMsg);
            json.put("result", result);
        } catch (JSONException e) {
        }
    }

    public JSONObject writeToJSON() {
        JSONObject json = new JSONObject();
        writeToJSON(json);
        return json;
    }
}
