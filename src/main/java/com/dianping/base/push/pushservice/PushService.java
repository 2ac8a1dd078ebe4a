package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.http.impl.RequestExecutor;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Entry of the push service. {@link #init} registers this device at the push server
 * ({@code http://push.example}, or {@code http://push-test.example} when the config asks for the
 * test server) and receives its push token, announced on the main thread; status broadcasts
 * "com.dianping.dpmtpush.RECEIVE_STATUS" carry 1 (registering), 2 (registered) or 3 (failed).
 */
public class PushService {
    static final int CHANNEL_DP = 1;

    private static volatile PushServiceConfig config;

    public static PushServiceConfig config() {
        return config;
    }

    /**
     * The push server of the config.
     */
    static String server() {
        PushServiceConfig c = config;
        return com.dianping.ApiHostConfig.getInstance().resolveUrl(c != null && c.useTestServer() ? "http://push-test.example" : "http://push.example");
    }

    public static synchronized void init(final Context context, PushServiceConfig pushConfig) {
        config = pushConfig;
        final Context app = context.getApplicationContext();
        sendStatus(app, 1);
        new Thread("push-register") {
            @Override
            public void run() {
                HashMap<String, String> form = new HashMap<>();
                form.put("deviceid", config.getDeviceId() == null ? "" : config.getDeviceId());
                form.put("imei", config.getImei() == null ? "" : config.getImei());
                form.put("app", app.getPackageName());
                Response2 r = new RequestExecutor().execSync(Request.post(server() + "/api/push/register", form));
                String token = null;
                if (r.isSuccess() && r.result() != null) {
                    try {
                        token = new JSONObject(new String(r.result(), "UTF-8")).optString("token", null);
                    } catch (Exception e) {
                        Log.e("push", "bad register answer", e);
                    }
                }
                final String received = token;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (received == null || received.length() == 0) {
                            sendStatus(app, 3);
                            return;
                        }
                        PushTokenStore.onTokenReceived(app, CHANNEL_DP, received);
                        sendStatus(app, 2);
                    }
                });
            }
        }.start();
    }

    private static void sendStatus(Context context, int status) {
        context.sendBroadcast(new Intent("com.dianping.dpmtpush.RECEIVE_STATUS").setPackage(context.getPackageName()).putExtra("status", status));
    }

    /**
     * The push token of this device, "" before one was received.
     */
    public static String getPushToken(Context context) {
        return PushTokenStore.getToken(context);
    }
}
