/*
 * Process-wide holder of the current environment, created lazily through the holder-class idiom;
 * the field is volatile so a change made on one thread is seen at once by the others.
 */
package com.sankuai.xm.network.setting;

/**
 * The environment the SDK talks to (release unless set).
 */
public class SettingManager {
    private volatile NetworkSetting environment = NetworkSetting.ENV_RELEASE;

    public static SettingManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final SettingManager INSTANCE = new SettingManager();
    }

    public void setEnvironment(NetworkSetting environment) {
        // A null argument is ignored, so the environment can never become null.
        if (environment != null) {
            this.environment = environment;
        }
    }

    public NetworkSetting getEnvironment() {
        return environment;
    }

    public NetworkSetting getEnvSetting() {
        return environment;
    }
}
