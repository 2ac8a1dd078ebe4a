/*
 * A single shared instance forwards each login outcome to the exception monitor as a fixed event
 * name plus the caller's tag; the context argument is not read.
 */
package com.meituan.passport.utils;

import android.content.Context;

import com.meituan.passport.exception.monitor.ExceptionMonitor;

/**
 * Records the outcomes of logins with another app's account.
 */
public class SsoLoginTracker {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final SsoLoginTracker INSTANCE = new SsoLoginTracker();

    public static SsoLoginTracker getInstance() {
        return INSTANCE;
    }

    public void onLoginSucceeded(Context context, String tag) {
        ExceptionMonitor.getInstance().report("sso_login_success", tag);
    }

    public void onLoginFailed(Context context, String tag) {
        ExceptionMonitor.getInstance().report("sso_login_failed", tag);
    }
}
