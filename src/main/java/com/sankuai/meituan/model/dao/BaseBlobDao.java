/*
 * greenDAO mapping for a table of binary data with a modification time, keyed by text, along with
 * the SQL to create and drop it.
 */
package com.sankuai.meituan.model.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

public class BaseBlobDao extends AbstractDao<BaseBlob, String> {

    public static final String TABLENAME = "BaseBlob";

    public static class Properties {
        /**
         * Key is the only primary-key property; its column is TEXT PRIMARY KEY NOT NULL, so no two
         * rows can share a key.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Data = new Property(1, byte[].class, "data", false, "DATA");
        /**
         * LastModified is held in an INTEGER column and may be null.
         */
        public final static Property LastModified = new Property(2, Long.class, "lastModified", false, "LAST_MODIFIED");
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so a repeated create does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BaseBlob' (" +
                "'KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "'DATA' BLOB," + // 1: data
                "'LAST_MODIFIED' INTEGER);"); // 2: lastModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BaseBlob'";
        db.execSQL(sql);
    }
}
