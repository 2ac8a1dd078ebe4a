/*
 * Supplies the push service with device identity, server choice and notification appearance. The
 * values come from AppConfig, DeviceInfo and app resources, and each getter reads them at the
 * moment it is called.
 */
package com.calmeren.mtzp.service.push;

import android.content.Context;

import com.dianping.base.push.pushservice.PushServiceConfig;
import com.calmeren.mtzp.R;
import com.calmeren.mtzp.base.AppConfig;
import com.calmeren.mtzp.utils.DeviceInfo;

/**
 * 推送服务入参
 */

public class PushConfig extends PushServiceConfig {

    private Context context;

    public PushConfig(Context context) {
        this.context = context;
    }

    @Override
    public boolean useTestServer() {
        return AppConfig.useTestServer;
    }

    @Override
    public String getImei() {
        return DeviceInfo.getImei();
    }

    @Override
    public String getDeviceId() {
        // A null MAC address becomes an empty string and surrounding whitespace is trimmed, so the
        // service never gets null here.
        String deviceid = DeviceInfo.getMacAddress();
        return deviceid == null ? "" : deviceid.trim();
    }

    @Override
    public String getNotificationTitle() {
        return "馒头招聘";
    }

    @Override
    public String getDefaultUri() {
        return "jobapp://jobs.example/midway";
    }

    @Override
    public int getNotificationDefaults() {
        return -1;
    }

    @Override
    public int getLargeIcon() {
        // The icon and accent getters return resource ids, not bitmaps or color values, so they
        // have to be resolved through the app's resources.
        return R.drawable.icon_launcher;
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.push_notification_white_icon;
    }

    @Override
    public int getAccentColor() {
        return R.color.guide_background;
    }

    @Override
    public boolean j() {
        return true;
    }
}
