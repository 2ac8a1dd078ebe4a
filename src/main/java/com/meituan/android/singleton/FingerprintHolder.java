/*
 * Lazily builds one FingerprintManager from the shared context, a fresh FingerprintDeviceInfo and
 * the HTTP client under the "default" key. That key maps to the client built from "okdefault" in
 * HttpClientHolder, not to the one getDefaultClient returns. Building the manager therefore also
 * builds that client.
 */
package com.meituan.android.singleton;

import com.meituan.android.common.fingerprint.FingerprintManager;
import com.sankuai.meituan.fingerprint.FingerprintDeviceInfo;

public class FingerprintHolder {
    private static volatile LazySingleton<FingerprintManager> instance;

    static {
        instance = new LazySingleton<FingerprintManager>() {
            @Override
            protected FingerprintManager create() {
                return buildFingerprintManager();
            }

            protected FingerprintManager buildFingerprintManager() {
                return new FingerprintManager(ContextHolder.getContext(), new FingerprintDeviceInfo(), HttpClientHolder.getClient("default"));
            }
        };
    }

    public static FingerprintManager getFingerprintManager() {
        return instance.get();
    }
}
