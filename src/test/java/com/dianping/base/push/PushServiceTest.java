package com.dianping.base.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dianping.base.push.pushservice.PushService;
import com.dianping.base.push.pushservice.PushServiceConfig;
import com.dianping.huaweipush.HWPushMessageReceiver;
import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import servers.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private PushServer server;

    @After
    public void tearDown() {
        com.dianping.ApiHostConfig.getInstance().setHost("push.example", null);
        server.stop();
    }

    static PushServiceConfig config() {
        return new PushServiceConfig() {
            public boolean useTestServer() { return false; }
            public String getImei() { return "imei"; }
            public String getDeviceId() { return "dev1"; }
            public String getNotificationTitle() { return "馒头招聘"; }
            public String getDefaultUri() { return "jobapp://jobs.example/midway"; }
            public int getNotificationDefaults() { return -1; }
            public int getLargeIcon() { return 0; }
            public int getSmallIcon() { return 0; }
            public int getAccentColor() { return 0; }
            public boolean j() { return true; }
        };
    }

    private void awaitReports(int n) throws InterruptedException {
        for (int i = 0; i < 500 && server.reports.size() < n; i++) {
            Thread.sleep(10);
        }
        assertEquals(n, server.reports.size());
    }

    private static void message(Context context, String json) throws Exception {
        new HWPushMessageReceiver().onReceive(context, new Intent(PushReceiver.ACTION_MESSAGE).putExtra("msg_data", json.getBytes("UTF-8")));
    }

    @Test
    public void deviceRegistersForATokenAndMessagesBecomeNotificationsOnce() throws Exception {
        server = new PushServer();
        com.dianping.ApiHostConfig.getInstance().setHost("push.example", server.base());
        Application app = RuntimeEnvironment.getApplication();

        final Intent[] token = new Intent[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                token[0] = intent;
            }
        }, new IntentFilter("com.dianping.dpmtpush.RECEIVE_TOKEN"));
        PushService.init(app, config());
        for (int i = 0; i < 500 && PushService.getPushToken(app).isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("token-dev1", PushService.getPushToken(app));
        assertEquals("token-dev1", token[0].getStringExtra("token"));

        String msg = "{\"pushmsgid\":\"m1\",\"groupid\":\"g\",\"title\":\"新职位\",\"content\":\"hi\","
                + "\"url\":\"imantou://i-mantou.meituan.com/bpush?url=https%3A%2F%2Fb.example%2Fjob\"}";
        message(app, msg);
        message(app, msg);
        message(app, "{\"pushmsgid\":\"m2\",\"expired\":1}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("imantou://i-mantou.meituan.com/bpush?url=https%3A%2F%2Fb.example%2Fjob", open.getDataString());
        awaitReports(3);
        assertEquals(101, new JSONObject(server.reports.get(0)).getInt("status"));
        assertEquals(102, new JSONObject(server.reports.get(1)).getInt("status"));
        assertEquals(103, new JSONObject(server.reports.get(2)).getInt("status"));
        assertEquals(4, new JSONObject(server.reports.get(0)).getJSONObject("params").getInt("type"));

        new HWPushMessageReceiver().onReceive(app, new Intent(PushReceiver.ACTION_EVENT)
                .putExtra("event", "NOTIFICATION_OPENED").putExtra("pushMsg", "[" + msg + "]"));
        assertEquals(open.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
        awaitReports(4);
        assertEquals(201, new JSONObject(server.reports.get(3)).getInt("status"));

        new HWPushMessageReceiver().onReceive(app, new Intent(PushReceiver.ACTION_TOKEN).putExtra("device_token", "hw-token"));
        assertEquals("hw-token", PushService.getPushToken(app));
        // no HMS Core on this device: the Huawei token is not asked for
        assertEquals(1, com.dianping.huaweipush.HuaweiPushUtils.requestToken(app, false)[0]);
    }
}
