package com.meituan.android.common.dfingerprint;

/** The answer to a device fingerprint request. */
public interface DfpCallback {
    /** The fingerprint (dfp id the server gave this device) and when it was reported. */
    void onSuccess(String encData, long reportTime, String message);

    void onFailed(int code, String message);
}
