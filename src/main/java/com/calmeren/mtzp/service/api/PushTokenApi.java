package com.calmeren.mtzp.service.api;

import android.os.Build;

import com.calmeren.mtzp.utils.DeviceInfo;
import com.calmeren.mtzp.utils.okhttputils.builder.GetBuilder;
import com.calmeren.mtzp.utils.okhttputils.builder.PostStringBuilder;
import com.calmeren.mtzp.utils.okhttputils.callback.StringCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/** The push-token backend: binds this device's push token to the user. */
public class PushTokenApi {
    /** Base address of the backend. */
    public static String host = "https://push.mainsite.example";

    private static final PushTokenApi instance = new PushTokenApi();

    public static PushTokenApi getInstance() {
        return instance;
    }

    /** An access token for this device, for uploads without a logged-in user. */
    public void requestAccessToken(AccessTokenCallback callback) {
        new GetBuilder().url(host + "/api/push/accesstoken").addParam("uuid", DeviceInfo.getUuid())
                .build().execute(callback);
    }

    public void uploadPushToken(String accessToken, String pushToken, String userId, StringCallback callback) {
        new PostStringBuilder(host + "/api/push/token").params(tokenParams(accessToken, pushToken, userId))
                .build().execute(callback);
    }

    public void uploadPushTokenWithDevice(String accessToken, String pushToken, String userId, StringCallback callback) {
        Map<String, String> params = tokenParams(accessToken, pushToken, userId);
        params.put("uuid", DeviceInfo.getUuid());
        params.put("os", "android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("model", DeviceInfo.getModel());
        params.put("appVersion", DeviceInfo.getAppVersion());
        params.put("channel", DeviceInfo.getChannel());
        new PostStringBuilder(host + "/api/push/token").params(params).build().execute(callback);
    }

    private static Map<String, String> tokenParams(String accessToken, String pushToken, String userId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("access_token", accessToken == null ? "" : accessToken);
        params.put("pushToken", pushToken == null ? "" : pushToken);
        params.put("userId", userId == null ? "" : userId);
        return params;
    }
}
