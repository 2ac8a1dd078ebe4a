/*
 * Maps DBWrongSyncRead objects to and from rows of the sync_read table. create describes the
 * schema, insert and update turn an object into ContentValues, and query reads the cursor's
 * current row back into a new object. where builds the clause that picks a row by its chat key.
 * The methods keep no state between calls and work only from their arguments. Column names are
 * written here as literals that match the constants declared on the entity.
 */
package com.sankuai.xm.im.cache.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.ColumnInfo;
import com.sankuai.xm.base.tinyorm.TableInfo;
import com.sankuai.xm.base.tinyorm.TableProxy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DBWrongSyncRead$$TableProxy implements TableProxy<DBWrongSyncRead> {
    @Override
    public TableInfo create(DBWrongSyncRead tableObject) {
        if(tableObject == null) {
            return null;
        }
        TableInfo tableInfo = new TableInfo(DBWrongSyncRead.TABLE_NAME, tableObject.getClass());
        // Column: chat_key
        ColumnInfo columnInfo;
        ColumnInfo.Constraint constraint;
        // chat_key is the only column given a constraint and registered as the id column.
        // Auto-increment is switched off and the primary-key flag is cleared after it is set as
        // id. The other eight columns are added with a name and type code only.
        columnInfo = new ColumnInfo("chat_key", 1);
        constraint = new ColumnInfo.Constraint();
        constraint.setAutoIncrement(false);
        columnInfo.setConstraint(constraint);
        tableInfo.setIdColumn(columnInfo);
        columnInfo.setPrimaryKey(false);
        tableInfo.addColumn("chat_key", columnInfo);

        // Column: channel
        columnInfo = new ColumnInfo("channel", 7);
        tableInfo.addColumn("channel", columnInfo);

        // Column: peerAppid
        columnInfo = new ColumnInfo("peerAppid", 7);
        tableInfo.addColumn("peerAppid", columnInfo);

        // Column: lsts
        columnInfo = new ColumnInfo("lsts", 5);
        tableInfo.addColumn("lsts", columnInfo);

        // Column: rsts
        columnInfo = new ColumnInfo("rsts", 5);
        tableInfo.addColumn("rsts", columnInfo);

        // Column: r_unread
        columnInfo = new ColumnInfo("r_unread", 6);
        tableInfo.addColumn("r_unread", columnInfo);

        // Column: r_uts
        columnInfo = new ColumnInfo("r_uts", 5);
        tableInfo.addColumn("r_uts", columnInfo);

        // Column: r_mu_sts
        columnInfo = new ColumnInfo("r_mu_sts", 5);
        tableInfo.addColumn("r_mu_sts", columnInfo);

        // Column: dir
        columnInfo = new ColumnInfo("dir", 6);
        tableInfo.addColumn("dir", columnInfo);

        return tableInfo;
    }

    @Override
    public ContentValues insert(DBWrongSyncRead tableObject) {
        if(tableObject == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        // insert writes all nine columns, chat_key included. Three accessors differ from their
        // column names: getUnread fills r_unread, getUts fills r_uts and getMaxUnreadSts fills
        // r_mu_sts.
        values.put("chat_key", tableObject.getChatKey());
        values.put("channel", tableObject.getChannel());
        values.put("peerAppid", tableObject.getPeerAppid());
        values.put("lsts", tableObject.getLsts());
        values.put("rsts", tableObject.getRsts());
        values.put("r_unread", tableObject.getUnread());
        values.put("r_uts", tableObject.getUts());
        values.put("r_mu_sts", tableObject.getMaxUnreadSts());
        values.put("dir", tableObject.getDir());
        return values;
    }

    /**
     * Returns false for a null key or a null or empty set, so an empty columns array selects no
     * column at all.
     */
    private boolean contains(String key, Set<String> columnNames) {
        if(key == null || columnNames == null || columnNames.size() <= 0) {
            return false;
        }
        return columnNames.contains(key);
    }

    @Override
    public ContentValues update(DBWrongSyncRead tableObject, String[] columns) {
        if(tableObject == null) {
            return null;
        }
        // For columns {"lsts", "dir", "chat_key"} only lsts and dir are written. chat_key is never
        // part of an update, and unknown names are ignored. A null array writes all eight non-key
        // columns, while an empty array gives empty ContentValues.
        HashSet<String> columnSet = new HashSet<>();
        if(columns != null) {
            columnSet.addAll(Arrays.asList(columns));
        }
        ContentValues values = new ContentValues();
        if(columns == null || this.contains("channel", columnSet)) {
            values.put("channel", tableObject.getChannel());
        }
        if(columns == null || this.contains("peerAppid", columnSet)) {
            values.put("peerAppid", tableObject.getPeerAppid());
        }
        if(columns == null || this.contains("lsts", columnSet)) {
            values.put("lsts", tableObject.getLsts());
        }
        if(columns == null || this.contains("rsts", columnSet)) {
            values.put("rsts", tableObject.getRsts());
        }
        if(columns == null || this.contains("r_unread", columnSet)) {
            values.put("r_unread", tableObject.getUnread());
        }
        if(columns == null || this.contains("r_uts", columnSet)) {
            values.put("r_uts", tableObject.getUts());
        }
        if(columns == null || this.contains("r_mu_sts", columnSet)) {
            values.put("r_mu_sts", tableObject.getMaxUnreadSts());
        }
        if(columns == null || this.contains("dir", columnSet)) {
            values.put("dir", tableObject.getDir());
        }
        return values;
    }

    @Override
    public DBWrongSyncRead query(Cursor cursor) {
        if(cursor == null) {
            return null;
        }
        // The cursor must already be on a row, and query neither moves nor closes it. Any column
        // missing from the cursor's projection is skipped, so that field keeps its default: null
        // for the key, zero for the numbers.
        DBWrongSyncRead tableObject = new DBWrongSyncRead();
        int index = -1;
        index = cursor.getColumnIndex("chat_key");
        if(index != -1) {
            tableObject.setChatKey(cursor.getString(index));
        }
        index = cursor.getColumnIndex("channel");
        if(index != -1) {
            tableObject.setChannel(cursor.getShort(index));
        }
        index = cursor.getColumnIndex("peerAppid");
        if(index != -1) {
            tableObject.setPeerAppid(cursor.getShort(index));
        }
        index = cursor.getColumnIndex("lsts");
        if(index != -1) {
            tableObject.setLsts(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("rsts");
        if(index != -1) {
            tableObject.setRsts(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("r_unread");
        if(index != -1) {
            tableObject.setUnread(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("r_uts");
        if(index != -1) {
            tableObject.setUts(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("r_mu_sts");
        if(index != -1) {
            tableObject.setMaxUnreadSts(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("dir");
        if(index != -1) {
            tableObject.setDir(cursor.getInt(index));
        }
        return tableObject;
    }

    @Override
    public String where(DBWrongSyncRead tableObject) {
        // The key goes through String.valueOf, so a null chat key becomes the literal 'null' in
        // the clause. tableObject itself is dereferenced without a check.
        StringBuilder builder = new StringBuilder();
        // Single quotes are doubled so the key cannot break out of the SQL literal
        builder.append("chat_key").append("='").append(String.valueOf(tableObject.getChatKey()).replace("'", "''")).append("'");
        builder.append(" AND ");
        // The appended " AND " is trimmed again. Because delete stops at length - 1, the last
        // character stays, so a key of ab gives "chat_key='ab' " with one trailing space.
        if(builder.toString().endsWith(" AND ")) {
            builder.delete(builder.lastIndexOf(" AND "), builder.length() - 1);
        }
        return builder.toString();
    }
}
