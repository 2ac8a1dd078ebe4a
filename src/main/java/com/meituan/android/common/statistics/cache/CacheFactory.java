/*
 * Holds the single SQLite-backed event cache, keyed to the application context it was built with.
 * Events go into one table with an autoincrement id and a store time. The id gives the
 * oldest-first order for queries, and the time is used for counting. Every cache method is
 * synchronized on the handler, so callers on different threads run one at a time against the
 * database.
 */
package com.meituan.android.common.statistics.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meituan.android.common.statistics.utils.LogUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CacheFactory {
    private static DBCacheHandler dbCacheHandler;

    /** The cache of the app's database (made again for another Application). */
    public static synchronized ICacheHandler getDBCacheHandler(Context context) {
        // The application context is preferred, so callers passing an Activity share one handler
        // and do not hold that Activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The comparison is by identity: a different context object replaces the handler, and the
        // database file name stays the same.
        if (dbCacheHandler == null || dbCacheHandler.context != app) {
            dbCacheHandler = new DBCacheHandler(app);
        }
        return dbCacheHandler;
    }

    /** Events in the SQLite database "mtstatistics.db", table events. */
    static class DBCacheHandler extends SQLiteOpenHelper implements ICacheHandler {

        final Context context;

        DBCacheHandler(Context context) {
            // Database version 1 with no cursor factory, so `onCreate` builds the table the first
            // time the file is opened.
            super(context, "mtstatistics.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The AUTOINCREMENT id grows with each insert, which is what gives query its
            // oldest-first order.
            db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, evs TEXT, env TEXT, tm INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public synchronized long insert(String category, JSONObject evs, JSONObject environment) {
            ContentValues values = new ContentValues();
            values.put("category", category);
            // `String.valueOf` turns a null object into the text "null". The JSONObject
            // constructor in query rejects that text, so such a row is deleted when it is read.
            values.put("evs", String.valueOf(evs));
            values.put("env", String.valueOf(environment));
            // The wall-clock store time is the value `getCount` compares against.
            values.put("tm", System.currentTimeMillis());
            return getWritableDatabase().insert("events", null, values);
        }

        @Override
        public synchronized List<Event> query(int limit) {
            List<Event> events = new ArrayList<>();
            // The rows are ordered by id and the limit is passed as text, so `query(200)` returns
            // at most the 200 oldest rows.
            Cursor cursor = getReadableDatabase().query("events", new String[]{"id", "category", "evs", "env"},
                    null, null, null, null, "id", String.valueOf(limit));
            try {
                while (cursor.moveToNext()) {
                    try {
                        events.add(new Event(cursor.getLong(0), cursor.getString(1),
                                new JSONObject(cursor.getString(2)), new JSONObject(cursor.getString(3))));
                    } catch (Exception e) {
                        // a row that can't be read is dropped
                        getWritableDatabase().delete("events", "id = ?", new String[]{String.valueOf(cursor.getLong(0))});
                        LogUtil.e("statistics", "DBCacheHandler - query: " + e.getMessage(), e);
                    }
                }
            } finally {
                cursor.close();
            }
            return events;
        }

        @Override
        public synchronized void delete(List<Event> events) {
            SQLiteDatabase db = getWritableDatabase();
            for (Event event : events) {
                // Rows are deleted one by one by id, so rows added after the query are left alone.
                db.delete("events", "id = ?", new String[]{String.valueOf(event.getId())});
            }
        }

        @Override
        public synchronized int getCount(long beforeTime) {
            // Only rows with tm strictly before the given time are counted; `Long.MAX_VALUE`
            // counts the whole table.
            Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM events WHERE tm < ?",
                    new String[]{String.valueOf(beforeTime)});
            try {
                // An empty result gives 0 rather than an exception.
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        }
    }
}
