/*
 * Parses the file server's JSON reply into code, message and data; any code other than 0 makes
 * isError true.
 */
package com.sankuai.xm.file.bean;

import org.json.JSONObject;

/**
 * The file server's answer: {"code": 0, "message": "...", "data": {...}}; a code other than 0
 * is an error.
 */
public class SdkServerResult {
    private int code = -1;
    private String message = "";
    private JSONObject data;

    public void parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // A reply with no "code" keeps -1 and so counts as an error; data is null when it is
            // absent or not an object.
            code = root.optInt("code", -1);
            message = root.optString("message", "");
            data = root.optJSONObject("data");
        } catch (Exception e) {
            code = -1;
            // Text that fails to parse also gives -1, and the raw reply goes into the message.
            message = "bad response: " + json;
        }
    }

    public boolean isError() {
        return code != 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }
}
