package com.sankuai.xm.base.db;

import android.content.Context;

/**
 * Key of a shared database, by database name.
 */
public class DBKeyUtils {
    public static String getKey(Context context, String dbName) {
        return DBKeyStore.getKey(context, "name:" + dbName);
    }
}
