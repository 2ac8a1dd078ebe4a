/*
 * Plain holder for the device, app and user fields attached to reports. ElephantMonitorService
 * keeps one shared static instance, fills most fields in applyConfig and returns it from
 * getReportInfo, so every reader sees the same values.
 */
package com.sankuai.xm.monitor;

public class ReportInfo {
    //  设备类型，如 Android/iPhone/Windows。
    private String platform = "Android";

    // 上报数据的数据类型，目前为定值
    private String reportTag = "xm_sdk_report";

    // 大象SDK版本
    private String sdkVersion;

    /**
     * Only set through setProtocolVersion, so it stays 0 until that is called.
     */
    private short protocolVersion;

    // 用户Id
    private long userId;

    // 产品的版本，如 2.1.7
    private String appVersion;

    // 应用的标识，如 com.sankuai.xmpp
    private String packageName;

    // 该应用的渠道
    private String channel;

    // 设备Id
    private String deviceId;

    // osVersion
    private String osVersion;

    // manufacturer
    private String manufacturer;

    // deviceModel
    private String deviceModel;

    // ROM 版本号
    private String roomVersion;

    // ROM 名字
    private String roomName;

    // 环境标识符 prod/test/dev/st
    private String environment;

    public short getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(short protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Written by applyConfig and by ElephantMonitorService.setUserId; it holds 0 until one of them
     * runs.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * May be set before initialisation through ElephantMonitorService.setAppVersion; applyConfig
     * fills it from the package only while it is still empty.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Returns the value fixed at construction; this field has no setter.
     */
    public String getReportTag() {
        return reportTag;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getRoomVersion() {
        return roomVersion;
    }

    /**
     * Filled together with roomName by loadRomInfo, either from build.prop or from values cached
     * for a day; it is not set at all when the brand is google.
     */
    public void setRoomVersion(String roomVersion) {
        this.roomVersion = roomVersion;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getEnvironment() {
        return environment;
    }

    /**
     * Holds dev, test, st or prod, as mapped by applyConfig from the network setting.
     */
    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
