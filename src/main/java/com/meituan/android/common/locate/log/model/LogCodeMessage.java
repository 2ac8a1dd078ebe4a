/*
 * Wraps a message in a three-key JSON object. The code and key values come from the field
 * initializers and nothing in this class changes them. A null message is left out by putOpt, and
 * toJson returns null if building the JSON fails.
 */
package com.meituan.android.common.locate.log.model;

import com.meituan.android.common.locate.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogCodeMessage {
    private String codeValue="YOUR_LOG_CODE";
    private String keyValue="YOUR_LOG_KEY";
    private String message;

    public LogCodeMessage(String msg) {
        this.message=msg;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        String jsonString = null;

        try {
            jsonObject.putOpt("code", this.codeValue);
            jsonObject.putOpt("key", this.keyValue);
            jsonObject.putOpt("message", message);
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.log(getClass(), e);
        }
        return jsonString;
    }
}
