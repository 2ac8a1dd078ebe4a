/*
 * Plain holder for the remote shark switch, with getters and setters for the app id, the on/off
 * flag and the list of URL prefixes, and a toString that prints all three for logs.
 */
package com.sankuai.xm.network.net.config;

import java.util.List;

/**
 * Remote shark switch: app id, on/off and the URL prefixes sent through shark.
 */
public class SharkConfig {
    private int appId;
    private boolean sharkEnable;
    private List<String> urlFilters;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public boolean isSharkEnable() {
        return sharkEnable;
    }

    public void setSharkEnable(boolean sharkEnable) {
        this.sharkEnable = sharkEnable;
    }

    /**
     * Returns the field itself, with no copy; it is null until setUrlFilters is called.
     */
    public List<String> getUrlFilters() {
        return urlFilters;
    }

    public void setUrlFilters(List<String> urlFilters) {
        this.urlFilters = urlFilters;
    }

    @Override
    public String toString() {
        return "SharkConfig{appId=" + appId + ", sharkEnable=" + sharkEnable + ", urlFilters=" + urlFilters + "}";
    }
}
