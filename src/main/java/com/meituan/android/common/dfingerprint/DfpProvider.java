package com.meituan.android.common.dfingerprint;

/** What the app adds to the device fingerprint: its device id and channel. */
public interface DfpProvider {
    String getUUID();

    String getChannel();
}
