/*
 * Answers the web container's environment queries from the app's shared singletons: the user token
 * and id from the user center, the fingerprint from its holder, the UUID and device id from device
 * config, plus a fixed webview URI and the channel key. The city and location getters always
 * return empty strings, so no location reaches the container.
 */
package com.calmeren.mtzp.service.knb;

import android.content.Context;

import com.calmeren.mtzp.init.KnbInit;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.meituan.android.base.BaseConfig;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.singleton.FingerprintHolder;
import com.meituan.android.singleton.UserCenterHolder;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.android.knb.KNBWebManager;

public class KnbEnvironment implements KNBWebManager.IEnvironment {

    String webviewUri = "exampleapp://app.example/gotoknb";

    public KnbEnvironment(Context context) {
    }

    @Override
    public String getUserToken() {
        UserCenter userCenter = UserCenterHolder.getUserCenter();
        // The result is an empty string, never null, when no user center exists or no user is
        // logged in.
        return (userCenter != null && userCenter.getUser() != null) ? userCenter.getUser().token : "";
    }

    @Override
    public String getCityId() {
        return "";
    }

    @Override
    public String getCityName() {
        return "";
    }

    @Override
    public String getLocateCityId() {
        return "";
    }

    @Override
    public String getLocateCityName() {
        return "";
    }

    @Override
    public String getLat() {
        return "";
    }

    @Override
    public String getLng() {
        return "";
    }

    @Override
    public String getUserId() {
        UserCenter userCenter = UserCenterHolder.getUserCenter();
        // The numeric id is turned to text with String.valueOf, and it is empty when logged out,
        // the same as the token.
        return (userCenter != null && userCenter.getUser() != null) ? String.valueOf(userCenter.getUser().id) : "";

    }

    @Override
    public String getUUID() {
        return DeviceInfo.getUuid();
    }

    @Override
    public String getFingerprint() {
        FingerprintManager manager = FingerprintHolder.getFingerprintManager();
        // The result is empty when the holder has no fingerprint manager.
        return manager != null ? manager.fingerprint() : "";
    }

    @Override
    public String getDeviceId() {
        return BaseConfig.deviceId;
    }

    @Override
    public String getWebviewUri() {
        return webviewUri;
    }

    @Override
    public String getKNBAppId() {
        return KnbInit.knbChannelKey;
    }
}
