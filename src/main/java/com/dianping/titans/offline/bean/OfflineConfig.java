package com.dianping.titans.offline.bean;

import com.google.gson.annotations.Expose;

/**
 * The offline settings of one scope: whether its bundle is used (switcher), when it was last
 * updated, how long it stays valid (expireTime) and how often it may be updated (interval), in
 * milliseconds.
 */
public class OfflineConfig {

    @Expose
    boolean switcher;
    @Expose
    long lastUpdate;
    @Expose
    long expireTime;
    @Expose
    long interval;

    public OfflineConfig(boolean switcher, long expireTime, long interval) {
        this.switcher = switcher;
        this.expireTime = expireTime;
        this.interval = interval;
    }

    public boolean isSwitcher() {
        return switcher;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getInterval() {
        return interval;
    }
}
