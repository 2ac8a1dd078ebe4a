/*
 * Registers one page command, getFingerprint, mapped to GetFingerprintCommand, and names the
 * module fingerprint under business basic at version 0.0.1.
 */
package com.meituan.android.mtnb.fingerprint;

import com.meituan.android.mtnb.JsAbstractModule;

public class BasicFingerprintModule extends JsAbstractModule {

    public BasicFingerprintModule() throws Exception {
        super();
    }

    @Override
    protected void onInit() throws Exception {
        addCommand("getFingerprint", GetFingerprintCommand.class);
    }

    @Override
    protected String getCurrentName() {
        return "fingerprint";
    }

    @Override
    protected String getBusinessName() {
        return "basic";
    }

    @Override
    protected String getVersion() {
        return "0.0.1";
    }
}
