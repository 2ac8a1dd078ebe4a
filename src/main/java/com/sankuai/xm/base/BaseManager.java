/*
 * Singleton access to one preferences file whose Context comes from LifecycleManager. init must
 * run first: getPreferences throws IllegalStateException while LifecycleManager holds no context.
 * Static and instance helpers resolve the file anew on each call.
 */
package com.sankuai.xm.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.sankuai.xm.base.lifecycle.LifecycleManager;

/**
 * The SDK's shared preferences ("xm_sdk_base"), opened on the context given to init (or the one
 * LifecycleManager holds).
 */
public class BaseManager {
    private static final String PREFS_NAME = "xm_sdk_base";

    private BaseManager() {
    }

    public static BaseManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: class initialization creates the instance once, on the first getInstance call,
     * with no explicit locking.
     */
    private static class InstanceHolder {
        static final BaseManager INSTANCE = new BaseManager();
    }

    public void init(Context context) {
        LifecycleManager.getInstance().init(context);
    }

    public static SharedPreferences getPreferences() {
        Context context = LifecycleManager.getInstance().getContext();
        if (context == null) {
            throw new IllegalStateException("BaseManager is not initialized");
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences() {
        return getPreferences();
    }

    /**
     * commit writes synchronously and reports success, giving false for a null editor. applyEditor
     * writes asynchronously and ignores a null editor.
     */
    public static boolean commit(SharedPreferences.Editor editor) {
        return editor != null && editor.commit();
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return getPreferences().edit();
    }
}
