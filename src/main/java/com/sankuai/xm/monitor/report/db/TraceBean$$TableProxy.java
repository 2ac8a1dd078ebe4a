/*
 * Maps TraceBean objects to and from rows of TraceBean.TABLE_NAME under the tinyorm TableProxy
 * contract. create describes the columns and key, insert and update turn a bean into
 * ContentValues, query reads the current cursor row into a new bean, and where builds the key
 * condition. Column names all come from TraceBean constants, so a new bean column has to be added
 * to each method by hand. create, insert, update and query return null for a null bean or cursor.
 */
package com.sankuai.xm.monitor.report.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.ColumnInfo;
import com.sankuai.xm.base.tinyorm.TableInfo;
import com.sankuai.xm.base.tinyorm.TableProxy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Entity代理类，作用定义字段<br />
 */
public class TraceBean$$TableProxy implements TableProxy<TraceBean> {

    /**
     * id is the key column and is not auto-incremented, so each bean must carry its own id; only
     * id and name are marked non-nullable. The second ColumnInfo argument tracks how query reads
     * the column: 1 where it uses getString, 5 for getLong, 6 for getInt.
     */
    @Override
    public TableInfo create(TraceBean t) {
        if (t == null) {
            return null;
        }
        TableInfo table = new TableInfo(TraceBean.TABLE_NAME, t.getClass());
        ColumnInfo id = new ColumnInfo(TraceBean.ID, 1);
        ColumnInfo.IdOptions idOptions = new ColumnInfo.IdOptions();
        idOptions.setAutoIncrement(false);
        id.setIdOptions(idOptions);
        table.setIdColumn(id);
        id.setNullable(false);
        table.addColumn(TraceBean.ID, id);
        ColumnInfo name = new ColumnInfo(TraceBean.NAME, 1);
        name.setNullable(false);
        table.addColumn(TraceBean.NAME, name);
        ColumnInfo uid = new ColumnInfo(TraceBean.UID, 1);
        table.addColumn(TraceBean.UID, uid);
        ColumnInfo invoke = new ColumnInfo(TraceBean.INVOKE, 1);
        table.addColumn(TraceBean.INVOKE, invoke);
        ColumnInfo chain = new ColumnInfo(TraceBean.CHAIN, 1);
        table.addColumn(TraceBean.CHAIN, chain);
        ColumnInfo strategy = new ColumnInfo(TraceBean.STRATEGY, 6);
        table.addColumn(TraceBean.STRATEGY, strategy);
        ColumnInfo finishLine = new ColumnInfo(TraceBean.FINISH_LINE, 5);
        table.addColumn(TraceBean.FINISH_LINE, finishLine);
        ColumnInfo createTime = new ColumnInfo(TraceBean.CREATE_TIME, 5);
        table.addColumn(TraceBean.CREATE_TIME, createTime);
        ColumnInfo updateTime = new ColumnInfo(TraceBean.UPDATE_TIME, 5);
        table.addColumn(TraceBean.UPDATE_TIME, updateTime);
        ColumnInfo status = new ColumnInfo(TraceBean.STATUS, 6);
        table.addColumn(TraceBean.STATUS, status);
        ColumnInfo value1 = new ColumnInfo(TraceBean.VALUE_1, 1);
        table.addColumn(TraceBean.VALUE_1, value1);
        ColumnInfo value2 = new ColumnInfo(TraceBean.VALUE_2, 1);
        table.addColumn(TraceBean.VALUE_2, value2);
        return table;
    }

    /**
     * All twelve columns are written, id included. finish_line goes through getFinishLine, so a
     * bean whose finishLine field is 0 is stored as createTime + TRACE_DEFAULT_INTERVAL;
     * createTime 1000 gives 301000.
     */
    @Override
    public ContentValues insert(TraceBean t) {
        if (t == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(TraceBean.ID, t.getId());
        values.put(TraceBean.NAME, t.getName());
        values.put(TraceBean.UID, t.getUid());
        values.put(TraceBean.INVOKE, t.getInvoke());
        values.put(TraceBean.CHAIN, t.getChain());
        values.put(TraceBean.STRATEGY, t.getStrategy());
        values.put(TraceBean.FINISH_LINE, t.getFinishLine());
        values.put(TraceBean.CREATE_TIME, t.getCreateTime());
        values.put(TraceBean.UPDATE_TIME, t.getUpdateTime());
        values.put(TraceBean.STATUS, t.getStatus());
        values.put(TraceBean.VALUE_1, t.getValue1());
        values.put(TraceBean.VALUE_2, t.getValue2());
        return values;
    }

    /**
     * Answers false for a null column, a null set or an empty set without touching the set.
     */
    private boolean contains(String column, Set<String> set) {
        if (column != null && set != null && set.size() > 0) {
            return set.contains(column);
        }
        return false;
    }

    /**
     * A null updateColumn selects every column; otherwise only listed names are written.
     * Duplicates collapse in the set, unknown names are ignored, and an empty array gives empty
     * ContentValues. id is never included, so an update cannot change the key; for example,
     * {"status","status","foo"} yields only status.
     */
    @Override
    public ContentValues update(TraceBean t, String[] updateColumn) {
        if (t == null) {
            return null;
        }
        Set<String> set = new HashSet<String>();
        if (updateColumn != null) {
            set.addAll(Arrays.asList(updateColumn));
        }
        ContentValues values = new ContentValues();
        if (updateColumn == null || contains(TraceBean.NAME, set)) {
            values.put(TraceBean.NAME, t.getName());
        }
        if (updateColumn == null || contains(TraceBean.UID, set)) {
            values.put(TraceBean.UID, t.getUid());
        }
        if (updateColumn == null || contains(TraceBean.INVOKE, set)) {
            values.put(TraceBean.INVOKE, t.getInvoke());
        }
        if (updateColumn == null || contains(TraceBean.CHAIN, set)) {
            values.put(TraceBean.CHAIN, t.getChain());
        }
        if (updateColumn == null || contains(TraceBean.STRATEGY, set)) {
            values.put(TraceBean.STRATEGY, t.getStrategy());
        }
        if (updateColumn == null || contains(TraceBean.FINISH_LINE, set)) {
            values.put(TraceBean.FINISH_LINE, t.getFinishLine());
        }
        if (updateColumn == null || contains(TraceBean.CREATE_TIME, set)) {
            values.put(TraceBean.CREATE_TIME, t.getCreateTime());
        }
        if (updateColumn == null || contains(TraceBean.UPDATE_TIME, set)) {
            values.put(TraceBean.UPDATE_TIME, t.getUpdateTime());
        }
        if (updateColumn == null || contains(TraceBean.STATUS, set)) {
            values.put(TraceBean.STATUS, t.getStatus());
        }
        if (updateColumn == null || contains(TraceBean.VALUE_1, set)) {
            values.put(TraceBean.VALUE_1, t.getValue1());
        }
        if (updateColumn == null || contains(TraceBean.VALUE_2, set)) {
            values.put(TraceBean.VALUE_2, t.getValue2());
        }
        return values;
    }

    /**
     * Reads the row the cursor is already positioned on. A column missing from the projection
     * gives index -1 and is skipped, so that field keeps its TraceBean default, such as
     * STRATEGY_NORMAL or STATUS_NORMAL.
     */
    @Override
    public TraceBean query(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        TraceBean t = new TraceBean();
        int id = cursor.getColumnIndex(TraceBean.ID);
        if (id != -1) {
            t.setId(cursor.getString(id));
        }
        int name = cursor.getColumnIndex(TraceBean.NAME);
        if (name != -1) {
            t.setName(cursor.getString(name));
        }
        int uid = cursor.getColumnIndex(TraceBean.UID);
        if (uid != -1) {
            t.setUid(cursor.getString(uid));
        }
        int invoke = cursor.getColumnIndex(TraceBean.INVOKE);
        if (invoke != -1) {
            t.setInvoke(cursor.getString(invoke));
        }
        int chain = cursor.getColumnIndex(TraceBean.CHAIN);
        if (chain != -1) {
            t.setChain(cursor.getString(chain));
        }
        int strategy = cursor.getColumnIndex(TraceBean.STRATEGY);
        if (strategy != -1) {
            t.setStrategy(cursor.getInt(strategy));
        }
        int finishLine = cursor.getColumnIndex(TraceBean.FINISH_LINE);
        if (finishLine != -1) {
            t.setFinishLine(cursor.getLong(finishLine));
        }
        int createTime = cursor.getColumnIndex(TraceBean.CREATE_TIME);
        if (createTime != -1) {
            t.setCreateTime(cursor.getLong(createTime));
        }
        int updateTime = cursor.getColumnIndex(TraceBean.UPDATE_TIME);
        if (updateTime != -1) {
            t.setUpdateTime(cursor.getLong(updateTime));
        }
        int status = cursor.getColumnIndex(TraceBean.STATUS);
        if (status != -1) {
            t.setStatus(cursor.getInt(status));
        }
        int value1 = cursor.getColumnIndex(TraceBean.VALUE_1);
        if (value1 != -1) {
            t.setValue1(cursor.getString(value1));
        }
        int value2 = cursor.getColumnIndex(TraceBean.VALUE_2);
        if (value2 != -1) {
            t.setValue2(cursor.getString(value2));
        }
        return t;
    }

    /**
     * The id is embedded as an SQL string literal with single quotes doubled, so id a'b becomes
     * id='a''b'. A null id becomes the text null inside quotes. Unlike the other methods there is
     * no null check, so t must not be null.
     */
    @Override
    public String where(TraceBean t) {
        StringBuilder sb = new StringBuilder();
        // 主键条件
        sb.append(TraceBean.ID + "=" + "'" + String.valueOf(t.getId()).replace("'", "''") + "'");
        sb.append(" AND ");
        // delete stops at length() - 1, so the last character of the joiner survives and the
        // result ends in one space after the closing quote.
        if (sb.toString().endsWith(" AND ")) {
            sb.delete(sb.lastIndexOf(" AND "), sb.length() - 1);
        }
        return sb.toString();
    }

}
