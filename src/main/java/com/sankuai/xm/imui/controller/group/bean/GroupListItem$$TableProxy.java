/*
 * Maps GroupListItem objects to and from the group_list table for the tinyorm layer. create
 * describes the table, with gid as the primary key. insert and update turn a bean into
 * ContentValues, query reads one cursor row back into a new bean, and where builds the key
 * condition. Every method takes its column names from GroupListItem's constants, so the schema,
 * the statements and the reads stay tied to the same names.
 */
package com.sankuai.xm.imui.controller.group.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.ColumnInfo;
import com.sankuai.xm.base.tinyorm.TableInfo;
import com.sankuai.xm.base.tinyorm.TableProxy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GroupListItem$$TableProxy implements TableProxy<GroupListItem> {
    @Override
    public TableInfo create(GroupListItem bean) {
        if (bean == null) {
            return null;
        }
        TableInfo info = new TableInfo(GroupListItem.TABLE_NAME, bean.getClass());
        // gid is both set as the primary key and added to the column map, so it is listed with the
        // other four columns.
        ColumnInfo colPrimaryKey = new ColumnInfo(GroupListItem.GROUP_ID, 5);
        ColumnInfo.Options options = new ColumnInfo.Options();
        // Auto-increment is off because insert always writes the bean's own gid, so the stored key
        // is whatever setGid gave (0 if never set).
        options.setAutoIncrement(false);
        colPrimaryKey.setOptions(options);
        info.setPrimaryKey(colPrimaryKey);
        info.addColumn(GroupListItem.GROUP_ID, colPrimaryKey);
        info.addColumn(GroupListItem.GROUP_NAME, new ColumnInfo(GroupListItem.GROUP_NAME, 1));
        info.addColumn(GroupListItem.UPDATE_TIME, new ColumnInfo(GroupListItem.UPDATE_TIME, 5));
        info.addColumn(GroupListItem.GROUP_TYPE, new ColumnInfo(GroupListItem.GROUP_TYPE, 6));
        info.addColumn(GroupListItem.GROUP_CHANNEL, new ColumnInfo(GroupListItem.GROUP_CHANNEL, 7));
        return info;
    }

    @Override
    public ContentValues insert(GroupListItem bean) {
        if (bean == null) {
            return null;
        }
        // All five columns are written here, including the key, which update leaves out.
        ContentValues values = new ContentValues();
        values.put(GroupListItem.GROUP_ID, bean.getGid());
        values.put(GroupListItem.GROUP_NAME, bean.getName());
        values.put(GroupListItem.UPDATE_TIME, bean.getUts());
        values.put(GroupListItem.GROUP_TYPE, bean.getType());
        values.put(GroupListItem.GROUP_CHANNEL, bean.getChannel());
        return values;
    }

    /**
     * This is false for a null column, a null set or an empty set, so an empty cols array makes
     * update select nothing.
     */
    private boolean contains(String col, Set<String> cols) {
        return col != null && cols != null && cols.size() > 0 && cols.contains(col);
    }

    @Override
    public ContentValues update(GroupListItem bean, String[] cols) {
        if (bean == null) {
            return null;
        }
        // Copying cols into a set makes each check a hash lookup and folds duplicate names
        // together.
        Set<String> set = new HashSet<>();
        if (cols != null) {
            set.addAll(Arrays.asList(cols));
        }
        ContentValues values = new ContentValues();
        // A null cols means every non-key column, while a given array limits the write to the
        // names it lists: cols {"name","uts"} puts only name and uts. gid is never written here
        // because it identifies the row.
        if (cols == null || contains(GroupListItem.GROUP_NAME, set)) {
            values.put(GroupListItem.GROUP_NAME, bean.getName());
        }
        if (cols == null || contains(GroupListItem.UPDATE_TIME, set)) {
            values.put(GroupListItem.UPDATE_TIME, bean.getUts());
        }
        if (cols == null || contains(GroupListItem.GROUP_TYPE, set)) {
            values.put(GroupListItem.GROUP_TYPE, bean.getType());
        }
        if (cols == null || contains(GroupListItem.GROUP_CHANNEL, set)) {
            values.put(GroupListItem.GROUP_CHANNEL, bean.getChannel());
        }
        return values;
    }

    @Override
    public GroupListItem query(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        GroupListItem bean = new GroupListItem();

        int index;
        // getColumnIndex returns -1 for a column missing from the cursor, and that field keeps its
        // default. A projection without type leaves type at 1.
        index = cursor.getColumnIndex(GroupListItem.GROUP_ID);
        if (index != -1) bean.setGid(cursor.getLong(index));

        index = cursor.getColumnIndex(GroupListItem.GROUP_NAME);
        if (index != -1) bean.setName(cursor.getString(index));

        index = cursor.getColumnIndex(GroupListItem.UPDATE_TIME);
        if (index != -1) bean.setUts(cursor.getLong(index));

        index = cursor.getColumnIndex(GroupListItem.GROUP_TYPE);
        if (index != -1) bean.setType(cursor.getInt(index));

        index = cursor.getColumnIndex(GroupListItem.GROUP_CHANNEL);
        // Read with getShort to match the short channel field.
        if (index != -1) bean.setChannel(cursor.getShort(index));

        return bean;
    }

    @Override
    public String where(GroupListItem bean) {
        // For gid 42 the builder holds "gid=42 AND ", since the char '=' joins onto the preceding
        // String.
        StringBuilder where = new StringBuilder();
        where.append(GroupListItem.GROUP_ID + '=' + bean.getGid());
        where.append(" AND ");

        String strWhere = where.toString();
        // The trailing conjunction is cut from its start up to, but not including, the last
        // character. For gid 42 the result is "gid=42 " with one trailing space.
        if (strWhere.endsWith(" AND ")) {
            where.delete(where.lastIndexOf(" AND "), where.length() - 1);
        }
        return where.toString();
    }
}
