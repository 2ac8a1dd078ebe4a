package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Push tokens by channel (1 own push, 4 Huawei), kept in the "dppush" preferences. A new token
 * is announced with the broadcast "com.dianping.dpmtpush.RECEIVE_TOKEN" (extras token, channel).
 */
public class PushTokenStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("dppush", Context.MODE_PRIVATE);
    }

    public static void onTokenReceived(Context context, int channel, String token) {
        prefs(context).edit().putString("token_" + channel, token).apply();
        context.sendBroadcast(new Intent("com.dianping.dpmtpush.RECEIVE_TOKEN").setPackage(context.getPackageName())
                .putExtra("token", token).putExtra("channel", channel));
    }

    /**
     * The Huawei token when there is one, else the own push token, else "".
     */
    public static String getToken(Context context) {
        SharedPreferences p = prefs(context);
        return p.getString("token_4", p.getString("token_" + PushService.CHANNEL_DP, ""));
    }
}
