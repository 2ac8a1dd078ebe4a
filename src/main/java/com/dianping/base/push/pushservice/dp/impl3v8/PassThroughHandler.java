package com.dianping.base.push.pushservice.dp.impl3v8;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Hands a pass-through message to the app as the broadcast
 * "com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE" with the message JSON in "message".
 */
public class PassThroughHandler {
    public static void handle(Context context, JSONObject message) {
        context.sendBroadcast(new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE")
                .setPackage(context.getPackageName()).putExtra("message", message.toString()));
    }
}
