/*
 * Stores the gears locator's cached fixes in one SQLite table. Each row holds the cache key,
 * request id, location fields and the Wi-Fi entries as a JSON array. loadAll rebuilds
 * CachedLocation objects into a caller's map grouped by cache key, insert adds one row, delete
 * removes all rows of one key, and clear empties the table. insert never replaces a row, so one
 * key can hold several rows, and loadAll adds every one of them to that key's list.
 */
package com.meituan.android.common.locate.reporter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Bundle;

import com.meituan.android.common.locate.locator.GearsLocator.CachedLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The gears locator's cache of located Wi-Fi/cell fingerprints, one row per located request
 * under its cache key.
 */
public class LocationDbManager extends SQLiteOpenHelper {
    private static final String TABLE = "gears_cache";

    public LocationDbManager(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version would leave the existing table
        // as it is.
        super(context, "locate_gears.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // loadAll reads columns by position (0 cache_key through 7 wifis), so this order must
        // match those indices.
        db.execSQL("CREATE TABLE " + TABLE + " (cache_key TEXT, request_id INTEGER, lat REAL, lng REAL,"
                + " accuracy REAL, time INTEGER, provider TEXT, wifis TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int getCount() {
        // COUNT(*) yields one row even on an empty table; the moveToFirst check only guards an
        // empty cursor.
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public void prepare() {
        // Opens the database, creating the file and table on first use, before any query needs
        // them.
        getWritableDatabase();
    }

    public void loadAll(Map<String, ArrayList<CachedLocation>> map) throws JSONException {
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                List<CachedLocation.WifiEntry> wifis = new ArrayList<>();
                // Each stored entry needs key, bssid, level and freq. A missing one throws
                // JSONException out of loadAll, leaving rows read so far in the map; the cursor is
                // still closed.
                JSONArray array = new JSONArray(c.getString(7));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    wifis.add(new CachedLocation.WifiEntry(o.getString("key"), o.getString("bssid"),
                            o.optString("cap"), o.getInt("level"), o.getInt("freq")));
                }
                CachedLocation cached = new CachedLocation(c.getInt(1), wifis, null, CachedLocation.WifiEntry.class);
                // The provider column names the rebuilt Location. Extras are not stored, so it
                // starts with an empty Bundle.
                Location location = new Location(c.getString(6));
                location.setLatitude(c.getDouble(2));
                location.setLongitude(c.getDouble(3));
                location.setAccuracy(c.getFloat(4));
                location.setTime(c.getLong(5));
                location.setExtras(new Bundle());
                cached.setLocation(location);
                String key = c.getString(0);
                // Groups rows by key, creating the list on a key's first row, so two rows under
                // one key become one list of two.
                ArrayList<CachedLocation> list = map.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(key, list);
                }
                list.add(cached);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Any JSONException while building the entries is rethrown unchecked. A null capabilities
     * string makes put drop "cap", which optString reads back as "".
     */
    public void insert(CachedLocation cached, String key) {
        try {
            JSONArray wifis = new JSONArray();
            for (CachedLocation.WifiEntry entry : cached.getWifiEntries()) {
                wifis.put(new JSONObject().put("key", entry.key).put("bssid", entry.bssid)
                        .put("cap", entry.capabilities).put("level", entry.level).put("freq", entry.frequency));
            }
            Location location = cached.getLocation();
            ContentValues values = new ContentValues();
            values.put("cache_key", key);
            values.put("request_id", cached.getRequestId());
            values.put("lat", location.getLatitude());
            values.put("lng", location.getLongitude());
            values.put("accuracy", location.getAccuracy());
            values.put("time", location.getTime());
            values.put("provider", location.getProvider());
            values.put("wifis", wifis.toString());
            getWritableDatabase().insert(TABLE, null, values);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete(String key) {
        // Removes every row of the key, whichever request each came from.
        getWritableDatabase().delete(TABLE, "cache_key = ?", new String[]{key});
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
