/*
 * Supplies the passport library with the device fingerprint, read on each call from the shared
 * fingerprint manager.
 */
package com.calmeren.mtzp.service.passport;

import com.meituan.android.singleton.FingerprintHolder;

public class FingerprintPlugin extends com.meituan.passport.plugins.DeviceFingerprintPlugin {

    @Override
    protected String getFingerprint() {
        return FingerprintHolder.getFingerprintManager().fingerprint();
    }
}
