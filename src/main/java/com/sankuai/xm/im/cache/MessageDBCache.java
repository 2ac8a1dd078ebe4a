package com.sankuai.xm.im.cache;

import android.database.Cursor;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.tinyorm.ResultCallback;
import com.sankuai.xm.base.tinyorm.TinyOrm;
import com.sankuai.xm.im.cache.bean.DBSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stored sessions with an in-memory copy, loaded from the session table on first use and
 * written through on every change.
 */
public class MessageDBCache {
    final DBProxy dbHelper;
    private final Map<String, DBSession> sessions = new LinkedHashMap<>();
    private boolean loaded;

    MessageDBCache(DBProxy dbHelper) {
        this.dbHelper = dbHelper;
    }

    private void ensureLoaded(Database db) {
        if (loaded || db == null) {
            return;
        }
        Cursor cursor = db.query(DBSession.TABLE_NAME, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                DBSession session = TinyOrm.getInstance().fromCursor(DBSession.class, cursor);
                sessions.put(session.getKey(), session);
            }
        } finally {
            cursor.close();
        }
        loaded = true;
    }

    private static boolean matches(DBSession session, String column, String value) {
        if (column == null) {
            return true;
        } else if ("channel".equals(column)) {
            return String.valueOf(session.getChannel()).equals(value);
        } else if ("key".equals(column)) {
            return session.getKey().equals(value);
        }
        return String.valueOf(session.getCategory()).equals(value);
    }

    /**
     * The sessions whose column ("channel", "key" or "category") reads value; all when column
     * is null. db: the database to load from on first use (the open one when null).
     */
    public synchronized List<DBSession> query(Database db, String column, String value) {
        ensureLoaded(db != null ? db : dbHelper.getDatabase());
        List<DBSession> list = new ArrayList<>();
        for (DBSession session : sessions.values()) {
            if (matches(session, column, value)) {
                list.add(session);
            }
        }
        return list;
    }

    /**
     * The sessions whose column (see query) is one of values.
     */
    public synchronized List<DBSession> queryWhereIn(String column, Set values) {
        ensureLoaded(dbHelper.getDatabase());
        List<DBSession> list = new ArrayList<>();
        for (DBSession session : sessions.values()) {
            for (Object value : values) {
                if (matches(session, column, String.valueOf(value))) {
                    list.add(session);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Every session, on the database queue.
     */
    public void queryAll(ResultCallback<List<DBSession>> callback) {
        dbHelper.execute(new DbQueryTask(this, callback, null), new EmptyOnFailure(callback));
    }

    /**
     * The sessions of the channel (-1: all), on the database queue.
     */
    public void queryByChannel(short channel, ResultCallback<List<DBSession>> callback) {
        dbHelper.execute(new ChannelQueryTask(this, channel, callback), new EmptyOnFailure(callback));
    }

    /**
     * The sessions of the keys, on the database queue inside a transaction (changes the callback
     * makes are committed together).
     */
    public void queryKeys(Set<String> keys, ResultCallback<List<DBSession>> callback) {
        dbHelper.execute(new TransactionTask(this, callback, keys), new EmptyOnFailure(callback));
    }

    /**
     * Without an open database a query finds no session.
     */
    private static class EmptyOnFailure implements Callback<Object> {
        private final ResultCallback<List<DBSession>> callback;

        EmptyOnFailure(ResultCallback<List<DBSession>> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object data) {
        }

        @Override
        public void onFailure(int code, String message) {
            callback.onResult(new ArrayList<DBSession>());
        }
    }

    public synchronized DBSession get(String key) {
        ensureLoaded(dbHelper.getDatabase());
        return sessions.get(key);
    }

    public synchronized void save(DBSession session) {
        Database db = dbHelper.getDatabase();
        ensureLoaded(db);
        sessions.put(session.getKey(), session);
        if (db != null) {
            TinyOrm.getInstance().insertOrReplace(db, session);
        }
    }

    public synchronized void remove(String key) {
        Database db = dbHelper.getDatabase();
        ensureLoaded(db);
        sessions.remove(key);
        if (db != null) {
            db.delete(DBSession.TABLE_NAME, "key=?", new String[]{key});
        }
    }

    public synchronized void clear() {
        sessions.clear();
        loaded = false;
    }
}
