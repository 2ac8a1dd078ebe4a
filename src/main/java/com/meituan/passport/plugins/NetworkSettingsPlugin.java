package com.meituan.passport.plugins;

import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * The app's network settings for passport: its server environment (0 production, 1 test, 2
 * staging) and its HTTP call factory.
 */
public class NetworkSettingsPlugin {
    public int getEnvType() {
        return 0;
    }

    public RawCall.Factory getCallFactory() {
        return null;
    }
}
