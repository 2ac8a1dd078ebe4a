package com.calmeren.mtzp.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.calmeren.mtzp.service.api.PushTokenApi;
import com.calmeren.mtzp.service.bclient.BClientConfig;
import com.calmeren.mtzp.service.bclient.BClientConfigStore;
import com.dianping.base.push.pushservice.PushService;
import com.dianping.huaweipush.HWPushMessageReceiver;
import com.huawei.hms.support.api.push.PushReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import servers.PushServer;
import servers.PushTokenServer;

/** The push token from the push server reaches the push-token backend through PushTokenReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenReceiverTest {
    private PushServer push;
    private PushTokenServer backend;

    @After
    public void tearDown() {
        com.dianping.ApiHostConfig.getInstance().setHost("push.example", null);
        push.stop();
        backend.stop();
    }

    private void await(int uploads) throws InterruptedException {
        // the upload callbacks come to the main thread after the backend took the upload
        for (int i = 0, settled = 0; i < 500 && settled < 20; i++, settled += backend.uploads.size() < uploads ? 0 : 1) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(uploads, backend.uploads.size());
    }

    @Test
    public void firstTokenIsBoundAndANewTokenIsUploadedAgain() throws Exception {
        push = new PushServer();
        backend = new PushTokenServer();
        com.dianping.ApiHostConfig.getInstance().setHost("push.example", push.base());
        PushTokenApi.host = backend.url();
        Application app = RuntimeEnvironment.getApplication();

        PushService.init(app, new PushConfig(app));
        await(1);
        String token = PushService.getPushToken(app);
        assertTrue(token.startsWith("token-"));
        assertEquals(token, backend.uploads.get(0).get("pushToken"));
        assertEquals(token, PushTokenReceiver.getPreferences(app).getString("oldPushToken", ""));
        assertEquals(false, PushTokenReceiver.getPreferences(app).getBoolean("pushTokenReported", true));

        // a later token is uploaded again; the employer client's stored credentials are used
        BClientConfig employer = new BClientConfig();
        employer.enabled = true;
        employer.path = "b-access";
        employer.host = "b-user";
        BClientConfigStore.getInstance().save(employer);
        new HWPushMessageReceiver().onReceive(app, new Intent(PushReceiver.ACTION_TOKEN).putExtra("device_token", "hw-1"));
        await(2);
        assertEquals("hw-1", backend.uploads.get(1).get("pushToken"));
        assertEquals("b-access", backend.uploads.get(1).get("access_token"));
        assertEquals("b-user", backend.uploads.get(1).get("userId"));
        assertEquals(true, PushTokenReceiver.getPreferences(app).getBoolean("pushTokenReported", false));
    }
}
