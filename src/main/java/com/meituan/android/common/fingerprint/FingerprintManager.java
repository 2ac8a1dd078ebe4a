package com.meituan.android.common.fingerprint;

import android.content.Context;

import com.meituan.android.common.mtguard.MTGuard;
import com.sankuai.meituan.fingerprint.FingerprintDeviceInfo;

import org.apache.http.client.HttpClient;

/** The device fingerprint sent with requests and analytics: the guard's encrypted device info. */
public class FingerprintManager {
    private final Context context;
    private final FingerprintDeviceInfo deviceInfo;
    private final HttpClient httpClient;

    public FingerprintManager(Context context, FingerprintDeviceInfo deviceInfo, HttpClient httpClient) {
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.httpClient = httpClient;
    }

    /** The fingerprint, or "" when the device info can't be had. */
    public String fingerprint() {
        try {
            byte[] identification = MTGuard.userIdentification(context);
            return identification == null ? "" : new String(identification);
        } catch (Exception e) {
            return "";
        }
    }
}
