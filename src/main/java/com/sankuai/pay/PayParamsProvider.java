package com.sankuai.pay;

/**
 * The app and device fields that every pay call carries.
 */
public interface PayParamsProvider {
    String getChannel();

    String getPlatform();

    int getVersionCode();

    String getDeviceId();

    String getApp();

    String getVersionName();
}
