/*
 * One callback that returns a fingerprint string when called.
 */
package com.meituan.android.mtnb.fingerprint;

public interface OnGetFingerprintListener {
    String onGetFingerprint();
}
