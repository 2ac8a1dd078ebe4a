/*
 * Lazily loaded singleton of boolean switches read from objectConfig; each getter returns true
 * when its key is missing.
 */
package com.sankuai.xm.imui.localconfig;

import com.sankuai.xm.config.LocalConfigBase;

/**
 * The kit's remote switches (config "imui_local_config"): which second pages may open; each is
 * on unless the config turns it off.
 */
public class LocalConfig extends LocalConfigBase {
    private static volatile LocalConfig instance;

    public static LocalConfig getInstance() {
        if (instance == null) {
            synchronized (LocalConfig.class) {
                if (instance == null) {
                    // The config is loaded fully before being published to the volatile field, so
                    // other threads never see it unloaded.
                    LocalConfig config = new LocalConfig();
                    config.load("imui_local_config", false, true);
                    instance = config;
                }
            }
        }
        return instance;
    }

    /**
     * The getters synchronize on the instance while reading objectConfig.
     */
    public synchronized boolean isAtPageEnabled() {
        return objectConfig.optBoolean("at_page", true);
    }

    public synchronized boolean isWebViewPageEnabled() {
        return objectConfig.optBoolean("webview_page", true);
    }

    public synchronized boolean isDetailedWebViewPageEnabled() {
        return objectConfig.optBoolean("detailed_webview_page", true);
    }
}
