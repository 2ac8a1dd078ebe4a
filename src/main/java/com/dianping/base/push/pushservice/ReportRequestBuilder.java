package com.dianping.base.push.pushservice;

import android.content.Context;

import org.json.JSONObject;

/**
 * The body of a message status report: the status (101 received, 102 duplicate, 103 expired,
 * 201 opened), this device's token and the message's fields.
 */
public class ReportRequestBuilder {
    public static String build(Context context, int status, JSONObject params) {
        JSONObject body = new JSONObject();
        try {
            body.put("status", status);
            body.put("token", PushTokenStore.getToken(context));
            body.put("time", System.currentTimeMillis());
            body.put("params", params == null ? new JSONObject() : params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}
