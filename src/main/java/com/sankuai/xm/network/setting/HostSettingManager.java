package com.sankuai.xm.network.setting;

/**
 * Host view of the SDK setting used by the IM HTTP paths.
 */
public class HostSettingManager {
    public static HostSettingManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final HostSettingManager INSTANCE = new HostSettingManager();
    }

    public NetworkSetting getSetting() {
        return SettingManager.getInstance().getEnvironment();
    }
}
