/*
 * Returns a per-installation id. The first call makes a random UUID without dashes (32 hex
 * characters) and stores it under "uuid" in the private "mtuuid" preferences, and later calls read
 * it back.
 */
package com.meituan.uuid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The device id of this installation: made once, then kept in preferences. */
public class GetUUID {
    private static final GetUUID instance = new GetUUID();

    public static GetUUID getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two concurrent first calls cannot each make and store a different id.
     */
    public synchronized String getUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("mtuuid", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
