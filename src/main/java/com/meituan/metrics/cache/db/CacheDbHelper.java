/*
 * Static helpers over a CipStorageCenter for the per-day report counters. init should run before
 * any load: it compares the stored day stamp with today and, on a new day or on first run, removes
 * all four daily keys before writing the new stamp. Count maps are stored as JSON text and totals
 * as plain integers, and each save overwrites the whole stored value.
 */
package com.meituan.metrics.cache.db;

import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.cipstorage.ProcessName;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the daily report counts of MetricsCache: each count map is stored as one JSON object
 * under its prefix, each total under its key. A new day starts from zero.
 */
public class CacheDbHelper {
    private static final String KEY_DAY = "record_day";
    private static final String[] DAILY_KEYS = {"reportRecord_", "reportcount", "reportRecord_v2_", "reportcount_v2"};

    public static void init(CipStorageCenter storage) {
        // Locale.US keeps the digits ASCII on any device; the default time zone is used, so the
        // day changes at local midnight.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // A missing stamp reads as the empty default, which never equals a formatted date, so the
        // first run also clears the keys.
        if (!today.equals(storage.getString(KEY_DAY, ""))) {
            for (String key : DAILY_KEYS) {
                storage.remove(key, ProcessName.DEFAULT);
            }
            storage.setString(KEY_DAY, today);
        }
    }

    public static Map<String, Integer> loadRecords(String prefix, CipStorageCenter storage, Map<String, Integer> records) {
        try {
            // A missing key parses as "{}" and adds nothing; entries that are not numbers become 0
            // through optInt; loaded keys overwrite matching keys in the caller's map, which is
            // also the map returned. On a parse failure the error is swallowed and the map is
            // returned as far as it was filled.
            JSONObject saved = new JSONObject(storage.getString(prefix, "{}"));
            for (Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
                String key = keys.next();
                records.put(key, saved.optInt(key));
            }
        } catch (Exception e) {
        }
        return records;
    }

    public static int loadCount(String key, CipStorageCenter storage) {
        return storage.getInteger(key, 0);
    }

    public static void saveRecords(String prefix, Map<String, Integer> records, CipStorageCenter storage) {
        storage.setString(prefix, new JSONObject(records).toString());
    }

    public static void saveCount(String key, int count, CipStorageCenter storage) {
        storage.setInteger(key, count);
    }
}
