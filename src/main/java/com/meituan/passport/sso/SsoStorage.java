/*
 * Keeps session and device data in one private preference file; each getter and setter opens it
 * again. saveUser writes the JSON user together with its token and id, and saveToken can later
 * replace the token and id without touching the JSON. clearUser drops the session keys and the
 * refresh time but keeps the device id and the last-login values. Writes use apply, so they finish
 * in the background.
 */
package com.meituan.passport.sso;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.meituan.passport.pojo.User;

import java.util.UUID;

/**
 * The stored session: the current user (JSON), its token and id, and when the token was last
 * refreshed.
 */
public class SsoStorage {
    private static final String FILE = "passport_sso";

    /**
     * Every method reopens the file by name; within one process the framework returns the same
     * preferences object for a name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveUser(Context context, User user) {
        // The JSON, token and id go into one edit, so they are applied together.
        prefs(context).edit().putString("user", new Gson().toJson(user))
                .putString("token", user.token).putLong("userid", user.id).apply();
    }

    public static User getUser(Context context) {
        String json = prefs(context).getString("user", null);
        if (json == null) {
            return null;
        }
        try {
            // A stored JSON that no longer parses gives null, the same as having no stored user.
            return new Gson().fromJson(json, User.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void clearUser(Context context) {
        // Only the session keys are removed; device_id and the last_* keys stay.
        prefs(context).edit().remove("user").remove("token").remove("userid").remove("refresh_time").apply();
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public static void saveToken(Context context, String token, long userId) {
        prefs(context).edit().putString("token", token).putLong("userid", userId).apply();
    }

    public static long getRefreshTime(Context context) {
        // 0 when no refresh has been recorded.
        return prefs(context).getLong("refresh_time", 0L);
    }

    public static void recordRefresh(Context context) {
        // Stored as wall-clock milliseconds, so it compares with System.currentTimeMillis values.
        prefs(context).edit().putLong("refresh_time", System.currentTimeMillis()).apply();
    }

    /**
     * A random id of this install, made on first use.
     */
    public static String getDeviceId(Context context) {
        String id = prefs(context).getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // Stored at once, so later calls return this same id.
            prefs(context).edit().putString("device_id", id).apply();
        }
        return id;
    }

    /**
     * How and as whom the last login went (kept after logout, for the login screens).
     */
    public static void saveLastLogin(Context context, User user, int loginType) {
        // Overwrites the previous last login; clearUser does not remove these keys.
        prefs(context).edit().putInt("last_login_type", loginType).putString("last_mobile", user.mobile)
                .putString("last_username", user.username).apply();
    }

    public static int getLastLoginType(Context context) {
        // 0 when no login has been recorded.
        return prefs(context).getInt("last_login_type", 0);
    }

    public static String getLastMobile(Context context) {
        return prefs(context).getString("last_mobile", "");
    }

    public static String getLastUsername(Context context) {
        return prefs(context).getString("last_username", "");
    }
}
