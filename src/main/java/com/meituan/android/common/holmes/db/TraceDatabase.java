package com.meituan.android.common.holmes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.bean.TraceLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The trace logs in the SQLite database "holmes_trace.db" (opened with Holmes' context). */
public class TraceDatabase {
    private static final TraceDatabase INSTANCE = new TraceDatabase();
    private static final String[] COLUMNS = {"seq", "method_number", "method_name", "pid", "thread_id", "thread_name", "time", "tag"};
    private SQLiteOpenHelper helper;

    public static TraceDatabase getInstance() {
        return INSTANCE;
    }

    private synchronized SQLiteDatabase db() {
        Context context = Holmes.getContext();
        if (helper == null && context != null) {
            helper = new SQLiteOpenHelper(context, "holmes_trace.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE trace (seq INTEGER, method_number TEXT, method_name TEXT, pid INTEGER,"
                            + " thread_id INTEGER, thread_name TEXT, time INTEGER, tag TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper == null ? null : helper.getWritableDatabase();
    }

    public synchronized String getDatabasePath() {
        SQLiteDatabase db = db();
        return db == null ? null : db.getPath();
    }

    public synchronized int getRecordCount() {
        SQLiteDatabase db = db();
        if (db == null) {
            return 0;
        }
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM trace", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public synchronized void insertLogs(Collection<TraceLog> logs) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (TraceLog log : logs) {
                ContentValues values = new ContentValues();
                values.put("seq", log.seq);
                values.put("method_number", log.methodNumber);
                values.put("method_name", log.methodName);
                values.put("pid", log.pid);
                values.put("thread_id", log.threadId);
                values.put("thread_name", log.threadName);
                values.put("time", log.time);
                values.put("tag", log.tag);
                db.insert("trace", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The newest logs whose method or tag contains the keyword, page by page. */
    public synchronized List<TraceLog> queryPage(String keyword, int pageIndex, int pageSize) {
        String like = "%" + (keyword == null ? "" : keyword) + "%";
        return query("method_number LIKE ? OR method_name LIKE ? OR tag LIKE ?", new String[]{like, like, like},
                "seq DESC", pageIndex * pageSize + "," + pageSize);
    }

    /** The logs between the times (of the tag, if given), oldest first for direction 0, else newest first. */
    public synchronized List<TraceLog> queryByTime(long startTime, long endTime, String tag, int direction) {
        String where = "time >= ? AND time <= ?" + (TextUtils.isEmpty(tag) ? "" : " AND tag = ?");
        String[] args = TextUtils.isEmpty(tag) ? new String[]{String.valueOf(startTime), String.valueOf(endTime)}
                : new String[]{String.valueOf(startTime), String.valueOf(endTime), tag};
        return query(where, args, direction == 0 ? "time ASC" : "time DESC", null);
    }

    /** A page of queryPage cut into groups of groupSize. */
    public synchronized List<List<TraceLog>> queryGrouped(String keyword, int pageIndex, int pageSize, int groupSize) {
        List<TraceLog> page = queryPage(keyword, pageIndex, pageSize);
        List<List<TraceLog>> groups = new ArrayList<>();
        for (int i = 0; page != null && i < page.size(); i += Math.max(1, groupSize)) {
            groups.add(new ArrayList<>(page.subList(i, Math.min(page.size(), i + Math.max(1, groupSize)))));
        }
        return groups;
    }

    private List<TraceLog> query(String where, String[] args, String order, String limit) {
        SQLiteDatabase db = db();
        if (db == null) {
            return null;
        }
        List<TraceLog> logs = new ArrayList<>();
        try (Cursor cursor = db.query("trace", COLUMNS, where, args, null, null, order, limit)) {
            while (cursor.moveToNext()) {
                TraceLog log = new TraceLog(cursor.getLong(0), cursor.getString(1), cursor.getInt(3),
                        cursor.getLong(4), cursor.getString(5), cursor.getString(2), cursor.getLong(6));
                log.tag = cursor.getString(7);
                logs.add(log);
            }
        }
        return logs;
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
