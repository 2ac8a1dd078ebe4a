/*
 * Supplies the passport library with the fingerprint string from the shared FingerprintHolder
 * manager, fetched again on every call.
 */
package com.calmeren.mtzp.service.passport;

import com.meituan.android.singleton.FingerprintHolder;

public class FingerprintPlugin extends com.meituan.passport.plugins.f {

    @Override
    protected String a() {
        return FingerprintHolder.getFingerprintManager().fingerprint();
    }
}
