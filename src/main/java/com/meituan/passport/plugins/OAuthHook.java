package com.meituan.passport.plugins;

/**
 * Options of third-party (OAuth) login sent to the server: quick login and the app's own id at the
 * third party.
 */
public class OAuthHook {
    public boolean isQuickLoginAvailable() {
        return false;
    }

    public String getThirdAppId() {
        return null;
    }
}
