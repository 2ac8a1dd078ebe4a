/*
 * Keeps the server's record of which device push token belongs to which user in step with the push
 * service. A token broadcast or an explicit report leads to syncPushToken. It reads the current
 * push token and the saved login data, then chooses bind, unbind or a plain device upload. The
 * flag pushTokenReported, kept in the package-named preferences file, records whether a binding
 * succeeded. Only a successful logged-in bind or a type 2 upload sets it true, and bindPushToken
 * skips a logged-in upload while it is true. The key oldPushToken remembers the last token seen
 * and decides whether a new broadcast binds or re-uploads.
 */
package com.calmeren.mtzp.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.base.push.pushservice.PushService;
import com.calmeren.mtzp.init.ZPApplication;
import com.calmeren.mtzp.service.api.AccessTokenCallback;
import com.calmeren.mtzp.service.api.PushTokenApi;
import com.calmeren.mtzp.service.bclient.BClientConfig;
import com.calmeren.mtzp.service.bclient.BClientConfigStore;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.calmeren.mtzp.utils.okhttputils.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class PushTokenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored. The stored old token is checked before it is overwritten, so
        // the first token ever seen takes the bind path (0) and any later one takes the device
        // re-upload path (2).
        if ("com.dianping.dpmtpush.RECEIVE_TOKEN".equals(action)) {
            SharedPreferences preferences = getPreferences(context);
            if (TextUtils.isEmpty(preferences.getString("oldPushToken", ""))) {
                //如果是空则需要上传TOKEN
                syncPushToken(0);
            } else {
                //上次存过值则重新同步TOKEN
                syncPushToken(2);
            }
            //更新TOKEN
            preferences.edit().putString("oldPushToken", PushService.getPushToken(context)).apply();
        }
    }

    /**
     * 上报TOKEN
     *
     * @param context
     */
    public static void reportTokenIfNeeded(Context context) {
        // Saves the current push token into DeviceInfo first, then binds only if no successful
        // binding is recorded.
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            //保存值
            DeviceInfo.savePushToken(PushService.getPushToken(ZPApplication.getContext()));
            //同步TOKEN
            if (!preferences.getBoolean("pushTokenReported", false)) {
                syncPushToken(0);
            }
        }
    }

    /**
     * 解绑TOKEN
     */
    public static void unbindPushToken(String accessToken, String userId, String pushToken) {
        // The flag is cleared before anything else, so it is false even when an empty access token
        // or user id returns early with no request. Both callbacks clear it again, so the next
        // bind after an unbind always runs.
        final SharedPreferences preferences = getPreferences(ZPApplication.getContext());
        preferences.edit().putBoolean("pushTokenReported", false).apply();
        //入参为空则直接返回
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(userId))
            return;
        //解绑TOKEN
        PushTokenApi.getInstance().uploadPushToken(accessToken, pushToken, userId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("MTZP_PUSH", "unbindPushToken error:" + pushToken);
                preferences.edit().putBoolean("pushTokenReported", false).apply();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("MTZP_PUSH", "unbindPushToken success:" + pushToken);
                preferences.edit().putBoolean("pushTokenReported", false).apply();
            }
        });
    }

    /**
     * 绑定TOKEN
     */
    public static void bindPushToken(String accessToken, String userId, final String pushToken) {
        // There are three cases. With no access token or user id, a device access token is fetched
        // and the push token is uploaded with an empty user id. With both present and no recorded
        // binding, the token is uploaded with the user id. With both present and a recorded
        // binding, nothing is sent.
        final SharedPreferences preferences = getPreferences(ZPApplication.getContext());
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(userId)) {
            //用户沒有登陸狀態 先上傳设备的token
            PushTokenApi.getInstance().requestAccessToken(new AccessTokenCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // The logged-out path leaves the flag false whatever the outcome, so a later
                    // call with login data still binds the user.
                    preferences.edit().putBoolean("pushTokenReported", false).apply();
                }

                @Override
                public void onResponse(String accessToken, int id) {
                    // The fetched device access token, not the caller's, authorizes this upload.
                    PushTokenApi.getInstance().uploadPushTokenWithDevice(accessToken, pushToken, "", new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            preferences.edit().putBoolean("pushTokenReported", false).apply();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            preferences.edit().putBoolean("pushTokenReported", false).apply();
                        }
                    });
                }
            });
        } else if (!preferences.getBoolean("pushTokenReported", false)) {
            //替换当前用户的绑定关系
            PushTokenApi.getInstance().uploadPushTokenWithDevice(accessToken, pushToken, userId, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    preferences.edit().putBoolean("pushTokenReported", false).apply();
                }

                @Override
                public void onResponse(String response, int id) {
                    // Only this success marks the user binding as done, which stops later
                    // bindPushToken calls from sending it again.
                    preferences.edit().putBoolean("pushTokenReported", true).apply();
                }
            });
        }
    }


    /**
     * 同步用户和pushtoken绑定关系
     */
    public synchronized static void syncPushToken(int type) {
        // Synchronized on the class, so concurrent syncs read the token and login data one at a
        // time, while the network callbacks finish later outside the lock. type selects 0 for
        // bind, 1 for unbind and 2 for device re-upload; any other value only reads state and
        // sends nothing.
        SharedPreferences preferences = getPreferences(ZPApplication.getContext());
        //得到TOKEN
        String pushToken = PushService.getPushToken(ZPApplication.getContext());
        // An empty push token leaves nothing to bind, so the flag is cleared and no request is
        // made.
        if (!TextUtils.isEmpty(pushToken)) {
            String accessToken = null;
            String guuid = null;
            //得到TOKEN信息
            JSONObject tokenInfo = DeviceInfo.getTokenInfo(ZPApplication.getContext());
            //得到用户信息
            JSONObject userInfo = DeviceInfo.getUser(ZPApplication.getContext());
            Log.e("MTZP_PUSH", "type:" + type);
            Log.e("MTZP_PUSH", "pushtoken:" + pushToken);
            Log.e("MTZP_PUSH", "tokenInfo:" + (tokenInfo != null ? "present" : "null"));
            Log.e("MTZP_PUSH", "userInfo:" + userInfo);
            // Both saved objects must exist for either value to be set. Otherwise both stay null
            // and bind takes its logged-out path. optString gives an empty string for a missing
            // key, which bind and unbind treat like null through TextUtils.isEmpty.
            if (tokenInfo != null && userInfo != null) {
                accessToken = tokenInfo.optString("access_token");
                guuid = userInfo.optString("id");
            }

            switch (type) {
                case 0:
                    bindPushToken(accessToken, guuid, pushToken);
                    break;
                case 1:
                    unbindPushToken(accessToken, guuid, pushToken);
                    break;
                case 2:
                    //后台BClient有id和token则用后台的id和token
                    if(BClientConfigStore.getInstance().isEnabled()){
                        BClientConfig clientConfig=BClientConfigStore.getInstance().load();
                        if(!TextUtils.isEmpty(clientConfig.path)&&!TextUtils.isEmpty(clientConfig.host)){
                            accessToken=clientConfig.path;
                            guuid=clientConfig.host;
                        }
                    }
                    // Unlike bind, this upload runs even when a binding is already recorded, and
                    // its success sets the flag to true.
                    PushTokenApi.getInstance().uploadPushTokenWithDevice(accessToken, pushToken, guuid, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            preferences.edit().putBoolean("pushTokenReported", false).apply();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            preferences.edit().putBoolean("pushTokenReported", true).apply();
                        }
                    });
                    break;
                default:
                    break;
            }

        } else {
            preferences.edit().putBoolean("pushTokenReported", false).apply();
        }
    }


    /**
     * Every method shares this one private preferences file named after the app package, so both
     * keys live together.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
