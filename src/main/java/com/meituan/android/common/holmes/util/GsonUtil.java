/*
 * Shares one Gson instance, created once, across all callers.
 */
package com.meituan.android.common.holmes.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
