package com.meituan.android.base.common.util.net;

/** Gives the device's uuid that requests carry. */
public interface UuidProvider {

    String getUuid();
}
