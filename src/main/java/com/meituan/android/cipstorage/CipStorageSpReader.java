package com.meituan.android.cipstorage;

import com.meituan.android.singleton.ContextHolder;

import java.util.Set;

/**
 * Reads values of named SharedPreferences files (such as the debug settings in
 * "&lt;package&gt;_preferences") as storage channels; their changes reach the center's listeners.
 */
public class CipStorageSpReader {

    private CipStorageSpReader() {
    }

    public static CipStorageSpReader from(CipStorageCenter center) {
        return new CipStorageSpReader();
    }

    /** Opens the file spName as a channel, so that its changes are heard from now on. */
    public void addSpName(String spName) {
        channel(spName);
    }

    public String getString(String key, String defaultValue, String spName) {
        return channel(spName).getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue, String spName) {
        return channel(spName).getBoolean(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue, String spName) {
        return channel(spName).getStringSet(key, defaultValue);
    }

    private static CipStorageCenter channel(String spName) {
        return CipStorageCenter.instance(ContextHolder.getContext(), spName);
    }
}
