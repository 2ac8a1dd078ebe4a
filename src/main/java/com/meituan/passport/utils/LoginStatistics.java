/*
 * Writes each third-party login event as a model click on the passport channel under one fixed
 * cid. Every event carries the page, which is empty for null, and clicks also carry the tapped
 * type.
 */
package com.meituan.passport.utils;

import android.app.Activity;

import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of the third-party login entries: which entry was tapped on which login page, and how
 * the login ended.
 */
public class LoginStatistics {
    /**
     * One shared instance that holds no state of its own.
     */
    private static final LoginStatistics INSTANCE = new LoginStatistics();
    private static final String CID = "c_passport_login";

    public static LoginStatistics getInstance() {
        return INSTANCE;
    }

    public void onOAuthItemClick(Activity activity, String page, String type) {
        Map<String, Object> values = values(page);
        values.put("type", type);
        write(activity, "b_passport_oauth_click", values);
    }

    public void onOAuthLoginSuccess(Activity activity, String page) {
        write(activity, "b_passport_oauth_success", values(page));
    }

    public void onOAuthLoginFailure(Activity activity, String page) {
        write(activity, "b_passport_oauth_failure", values(page));
    }

    private static Map<String, Object> values(String page) {
        Map<String, Object> values = new HashMap<>();
        // A null page is sent as "", so the page key is always present.
        values.put("page", page == null ? "" : page);
        return values;
    }

    private static void write(Activity activity, String bid, Map<String, Object> values) {
        // Class name plus hash code, so two open screens of one class get different keys; for
        // example, LoginActivity with hash 12345 gives "LoginActivity12345". A null activity gives
        // "".
        String pageKey = activity == null ? "" : activity.getClass().getSimpleName() + activity.hashCode();
        Statistics.getChannel("passport").writeModelClick(pageKey, bid, values, CID);
    }
}
