package com.dianping.update.core;

/**
 * What the download service shows and checks for the version being downloaded: app name,
 * version code, SHA-1 of the package and notification icons (0 = the update library's own).
 */
public class UpdateConfig {
    public String appName;
    public int versionCode;
    public String sha1;
    public int smallIcon;
    public int icon;
}
