package com.meituan.passport.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.pojo.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The accounts recently logged in on this device (at most a few, newest first), offered again on
 * the login page.
 */
public class ParamUtils {
    private static final String FILE = "passport_saved_users";

    static class SavedUser {
        long id;
        String mobile;
        String username;
        String token;
        int from;
    }

    private static List<SavedUser> load(Context context) {
        String json = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString("users", null);
        List<SavedUser> list = null;
        try {
            list = new Gson().fromJson(json, new TypeToken<List<SavedUser>>() { }.getType());
        } catch (Exception ignored) {
        }
        return list == null ? new ArrayList<SavedUser>() : list;
    }

    private static void store(Context context, List<SavedUser> list) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
        editor.putString("users", new Gson().toJson(list)).apply();
    }

    public static boolean containsMobile(Context context, String mobile) {
        for (SavedUser saved : load(context)) {
            if (TextUtils.equals(saved.mobile, mobile)) {
                return true;
            }
        }
        return false;
    }

    public static int getSaveCount(Context context) {
        return load(context).size();
    }

    /**
     * Puts the user first, replacing an older entry of the same account; from tells where the
     * session came from (1 this app, 2 a web page).
     */
    public static void saveUser(Context context, User user, int from) {
        List<SavedUser> list = load(context);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).id == user.id) {
                list.remove(i);
            }
        }
        SavedUser saved = new SavedUser();
        saved.id = user.id;
        saved.mobile = user.mobile;
        saved.username = user.username;
        saved.token = user.token;
        saved.from = from;
        list.add(0, saved);
        store(context, list);
    }

    /**
     * The logged-out token is no longer kept with its saved account.
     */
    public static void onLogout(String token) {
        Context appContext = ContextHolder.getContext();
        if (appContext == null || TextUtils.isEmpty(token)) {
            return;
        }
        List<SavedUser> list = load(appContext);
        for (SavedUser saved : list) {
            if (token.equals(saved.token)) {
                saved.token = null;
            }
        }
        store(appContext, list);
    }

    /**
     * The value of key in the map, or fallback when the map has none.
     */
    static String access$1700(Map map, String key, String fallback) {
        Object value = map == null ? null : map.get(key);
        return value == null ? fallback : String.valueOf(value);
    }
}
