/*
 * A process-wide singleton that looks up the TableInfo and TableProxy for a class or object in its
 * TableInfoRegistry. It then runs the resulting SQL or ContentValues on the Database given to each
 * call. Schema calls render statements from TableInfo. Row calls let the proxy turn the object
 * into ContentValues and a where clause, and turn cursor rows back into objects.
 */
package com.sankuai.xm.base.tinyorm;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.db.Database;

/**
 * Stores entities through their table proxies: creates tables and indexes from the TableInfo,
 * inserts, updates (by the proxy's where clause) and reads rows back.
 */
public class TinyOrm {
    private final TableInfoRegistry registry = new TableInfoRegistry();

    private TinyOrm() {
    }

    public static TinyOrm getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class InstanceHolder {
        static final TinyOrm INSTANCE = new TinyOrm();
    }

    public void createTable(Database db, Class<?> cls) {
        db.execSQL(registry.getTableInfo(cls).createSql());
    }

    public void createIndex(Database db, Class<?> cls, String indexName) {
        TableInfo info = registry.getTableInfo(cls);
        TableInfo.Index index = info.getIndexes().get(indexName);
        // An unknown index name throws rather than silently running nothing.
        if (index == null) {
            throw new IllegalArgumentException("no index " + indexName + " on " + info.getTableName());
        }
        db.execSQL(index.createSql(info.getTableName()));
    }

    public void createIndexes(Database db, Class<?> cls) {
        TableInfo info = registry.getTableInfo(cls);
        for (TableInfo.Index index : info.getIndexes().values()) {
            db.execSQL(index.createSql(info.getTableName()));
        }
    }

    /**
     * The cast is unchecked; it relies on the registry returning a proxy typed for the object's
     * own class.
     */
    @SuppressWarnings("unchecked")
    private <T> TableProxy<T> proxyOf(T object) {
        return (TableProxy<T>) registry.getTableProxy(object);
    }

    public <T> long insert(Database db, T object) {
        ContentValues values = proxyOf(object).insert(object);
        return db.insert(registry.getTableInfo(object).getTableName(), values);
    }

    /**
     * Updates the given columns (all when null) of the object's row; the row as stored afterwards
     * goes into result.
     */
    public <T> int update(Database db, T object, String[] columns, ResultHolder<Object> result) {
        TableProxy<T> proxy = proxyOf(object);
        String table = registry.getTableInfo(object).getTableName();
        String where = proxy.where(object);
        // Selection args are null, so the proxy's where clause must carry its values inline.
        int rows = db.update(table, proxy.update(object, columns), where, null);
        // The row is read back only when the update matched something and the caller supplied a
        // holder. The query reuses the same where clause and takes the first matching row.
        if (rows > 0 && result != null) {
            Cursor cursor = db.query(table, null, where, null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    result.set(proxy.query(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return rows;
    }

    /**
     * Updates the object's row if there is one, else inserts it.
     */
    public <T> long insertOrReplace(Database db, T object) {
        TableProxy<T> proxy = proxyOf(object);
        String table = registry.getTableInfo(object).getTableName();
        // Tries an update with the full insert values first and inserts only if no row matched.
        // The result is the updated row count when positive, otherwise whatever db.insert returns.
        int rows = db.update(table, proxy.insert(object), proxy.where(object), null);
        return rows > 0 ? rows : db.insert(table, proxy.insert(object));
    }

    @SuppressWarnings("unchecked")
    public <T> T fromCursor(Class<T> cls, Cursor cursor) {
        return ((TableProxy<T>) registry.getTableProxy(cls)).query(cursor);
    }
}
