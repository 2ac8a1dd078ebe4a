package com.dianping.base.push.pushservice;

/**
 * What the host app tells the push service: getDefaultUri() is opened by a notification that
 * names none, getNotificationDefaults() -1 = all, getAccentColor() is a colour resource, j() show
 * notifications while the app is in front.
 */
public abstract class PushServiceConfig {
    public abstract boolean useTestServer();

    public abstract String getImei();

    public abstract String getDeviceId();

    public abstract String getNotificationTitle();

    public abstract String getDefaultUri();

    public abstract int getNotificationDefaults();

    public abstract int getLargeIcon();

    public abstract int getSmallIcon();

    public abstract int getAccentColor();

    public abstract boolean j();
}
