/*
 * Reads one SharedPreferences file through the context held by ContextHolder and returns its
 * entries as strings: every entry when the key is null or empty, else only the entry with that
 * key.
 */
package com.meituan.android.common.holmes.scanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.android.common.holmes.ContextHolder;

import java.util.HashMap;
import java.util.Map;

/** 扫描SharedPreferences */
public class SpScanner {

    /** The entries of the preferences file (only the key's when a key is given), as text. */
    public static Map<String, String> query(String fileName, String key) {
        // With no context no file can be opened, so the call throws instead of returning an empty
        // map.
        if (ContextHolder.getContext() == null) {
            throw new RuntimeException("context is null");
        }
        SharedPreferences preferences = ContextHolder.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (TextUtils.isEmpty(key) || key.equals(entry.getKey())) {
                map.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return map;
    }
}
