package com.meituan.passport.plugins;

/**
 * Supplies the device fingerprint sent with login requests for risk control.
 */
public class DeviceFingerprintPlugin {
    protected String getFingerprint() {
        return "";
    }
}
