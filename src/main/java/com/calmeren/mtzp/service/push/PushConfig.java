/*
 * Supplies the push service with its settings through overridden methods. These are the
 * test-server flag from AppConfig, the IMEI and the trimmed MAC address from DeviceInfo2, a fixed
 * app name and scheme URI, and drawable and color resource ids. The constructor stores the given
 * context.
 */
package com.calmeren.mtzp.service.push;

import android.content.Context;

import com.dianping.base.push.pushservice.h;
import com.calmeren.mtzp.R;
import com.calmeren.mtzp.base.AppConfig;
import com.calmeren.mtzp.utils.DeviceInfo2;

/**
 * 推送服务入参
 */

public class PushConfig extends h {

    private Context context;

    public PushConfig(Context context) {
        this.context = context;
    }

    @Override
    public boolean a() {
        return AppConfig.useTestServer;
    }

    @Override
    public String b() {
        return DeviceInfo2.getImei();
    }

    @Override
    public String c() {
        // A missing MAC address becomes an empty string rather than null, and surrounding
        // whitespace is removed.
        String deviceid = DeviceInfo2.getMacAddress();
        return deviceid == null ? "" : deviceid.trim();
    }

    @Override
    public String d() {
        return "馒头招聘";
    }

    @Override
    public String e() {
        return "jobapp://jobs.example/midway";
    }

    @Override
    public int f() {
        return -1;
    }

    @Override
    public int g() {
        return R.drawable.icon_launcher;
    }

    @Override
    public int h() {
        return R.drawable.push_notification_white_icon;
    }

    @Override
    public int i() {
        return R.color.guide_background;
    }

    @Override
    public boolean j() {
        return true;
    }
}
