package com.calmeren.mtzp.service.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calmeren.mtzp.utils.DeviceInfo;
import com.calmeren.mtzp.utils.okhttputils.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import servers.PushTokenServer;

/** The push-token calls reach the backend and answer their callbacks on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenApiTest {
    private final PushTokenServer server = new PushTokenServer();
    private final Object[] answer = new Object[1];

    public PushTokenApiTest() throws Exception {
        PushTokenApi.host = server.url();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void accessTokenThenDeviceUploadAndRefusedUpload() throws Exception {
        PushTokenApi.getInstance().requestAccessToken(new AccessTokenCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                answer[0] = e;
            }

            @Override
            public void onResponse(String accessToken, int id) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                answer[0] = accessToken;
            }
        });
        String accessToken = "device-" + DeviceInfo.getUuid();
        assertEquals(accessToken, await());

        PushTokenApi.getInstance().uploadPushTokenWithDevice(accessToken, "push-1", "", callback());
        assertEquals("{\"code\":0}", await());
        Map<String, String> upload = server.uploads.get(0);
        assertEquals("push-1", upload.get("pushToken"));
        assertEquals(DeviceInfo.getUuid(), upload.get("uuid"));
        assertEquals("mtzp", upload.get("channel"));

        PushTokenApi.getInstance().uploadPushToken(null, "push-1", "42", callback());
        assertTrue(String.valueOf(answer[0]), await() instanceof Exception);
        assertEquals(1, server.uploads.size());
    }

    private StringCallback callback() {
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                answer[0] = e;
            }

            @Override
            public void onResponse(String response, int id) {
                answer[0] = response;
            }
        };
    }

    private Object await() throws InterruptedException {
        answer[0] = null;
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }
}
