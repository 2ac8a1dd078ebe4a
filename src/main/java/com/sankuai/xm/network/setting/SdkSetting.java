package com.sankuai.xm.network.setting;

/**
 * The SDK's view of the current environment setting (used by the long-connection address
 * lookup).
 */
public class SdkSetting {
    public static SdkSetting getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final SdkSetting INSTANCE = new SdkSetting();
    }

    public NetworkSetting getEnvSetting() {
        return SettingManager.getInstance().getEnvironment();
    }
}
