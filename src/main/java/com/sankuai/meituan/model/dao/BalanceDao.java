/*
 * greenDAO mapping for a balance table with five nullable columns and no primary key, giving the
 * column metadata and the SQL to create and drop the table.
 */
package com.sankuai.meituan.model.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

public class BalanceDao extends AbstractDao<Balance, Void> {

    public static final String TABLENAME = "balance";

    /**
     * Each Property gives an ordinal, Java type, field name, primary-key flag and column name; the
     * ordinals match the column order in createTable.
     */
    public static class Properties {
        public final static Property Detail = new Property(0, String.class, "detail", false, "DETAIL");
        public final static Property Value = new Property(1, Double.class, "value", false, "VALUE");
        public final static Property Time = new Property(2, String.class, "time", false, "TIME");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        public final static Property Withdrawid = new Property(4, Long.class, "withdrawid", false, "WITHDRAWID");
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, creating a table that already exists does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'balance' (" +
                "'DETAIL' TEXT," + // 0: detail
                "'VALUE' REAL," + // 1: value
                "'TIME' TEXT," + // 2: time
                "'STATUS' TEXT," + // 3: status
                "'WITHDRAWID' INTEGER);"); // 4: withdrawid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'balance'";
        db.execSQL(sql);
    }
}
