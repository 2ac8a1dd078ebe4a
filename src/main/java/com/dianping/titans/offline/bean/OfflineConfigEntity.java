/*
 * Gson model for a JSON object whose "config" array is read into, and written from, a list of
 * OfflineConfig entries.
 */
package com.dianping.titans.offline.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class OfflineConfigEntity {
    @Expose
    @SerializedName(value = "config")
    List<OfflineConfig> configList;

    public List<OfflineConfig> getConfigList() {
        return configList;
    }

    public void setConfigList(List<OfflineConfig> configList) {
        this.configList = configList;
    }
}
