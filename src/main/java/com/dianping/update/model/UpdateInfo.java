/*
 * Plain data object that Gson fills from a JSON update description, with each annotated field
 * bound to the JSON key of the same name.
 */
package com.dianping.update.model;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo{
    @SerializedName("versionCode")
    public int versionCode;
    @SerializedName("versionName")
    public String versionName;
    @SerializedName("versionNote")
    public String versionNote;
    @SerializedName("url")
    public String url;
    @SerializedName("downloadFileSha1")
    public String downloadFileSha1;
    @SerializedName("expiredVersionCode")
    public int expiredVersionCode;
    @SerializedName("updateDialogShowTime")
    public int updateDialogShowTime;
    @SerializedName("appName")
    public String appName;
    /**
     * type and level carry no SerializedName, so Gson matches them by field name, and they stay 0
     * when the keys are absent.
     */
    public int type;
    public int level;
    @SerializedName("updatePopButtonName")
    public String updatePopButtonName;
    @SerializedName("forceUpdateDesc")
    public String forceUpdateDesc;

    /**
     * A missing forceUpdate key leaves the field false, the Java default.
     */
    @SerializedName("forceUpdate")
    public boolean forceUpdate;

    @SerializedName("huiduInvite")
    public boolean huiduInvite;

    @SerializedName("versionSuggestion")
    public String versionSuggestion;

    @SerializedName("versionTitle")
    public String versionTitle;

    @SerializedName("versionImg")
    public String versionImg;
}
