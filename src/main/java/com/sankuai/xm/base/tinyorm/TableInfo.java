/*
 * Describes one entity's table and renders it as SQL. Columns and indexes sit in LinkedHashMaps,
 * so createSql emits column definitions in the order addColumn was first called for each name.
 * Each Index builds its own CREATE INDEX statement against a table name the caller passes in.
 * setPrimaryKey both flags a column and records it as the id column.
 */
package com.sankuai.xm.base.tinyorm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of an entity class: its name, columns in order, identity column and indexes.
 */
public class TableInfo {
    private final String tableName;
    private final Class<?> entityClass;
    /**
     * Keyed by column name; adding a name again replaces its definition but keeps its original
     * position.
     */
    private final Map<String, ColumnInfo> columns = new LinkedHashMap<>();
    private final Map<String, Index> indexes = new LinkedHashMap<>();
    private ColumnInfo idColumn;

    public TableInfo(String tableName, Class<?> entityClass) {
        this.tableName = tableName;
        this.entityClass = entityClass;
    }

    public String getTableName() {
        return tableName;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public void addColumn(String name, ColumnInfo columnInfo) {
        columns.put(name, columnInfo);
    }

    public Map<String, ColumnInfo> getColumns() {
        return columns;
    }

    public ColumnInfo getIdColumn() {
        return idColumn;
    }

    public void setIdColumn(ColumnInfo idColumn) {
        this.idColumn = idColumn;
    }

    /**
     * setIdColumn alone does not set the column's primary-key flag; this method does both.
     */
    public void setPrimaryKey(ColumnInfo column) {
        column.setPrimaryKey(true);
        setIdColumn(column);
    }

    public void addIndex(String name, boolean unique, String... columnNames) {
        indexes.put(name, new Index(name, unique, columnNames));
    }

    public Map<String, Index> getIndexes() {
        return indexes;
    }

    /**
     * Column definitions are joined with ", " placed before every one but the first. Example: two
     * columns whose toSql give "a INTEGER" and "b TEXT" on table t yield "CREATE TABLE IF NOT
     * EXISTS t (a INTEGER, b TEXT)".
     */
    String createSql() {
        List<String> defs = new ArrayList<>();
        for (ColumnInfo c : columns.values()) {
            defs.add(c.toSql());
        }
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (int i = 0; i < defs.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(defs.get(i));
        }
        return sb.append(")").toString();
    }

    public static class Index {
        final String name;
        final boolean unique;
        final String[] columns;

        Index(String name, boolean unique, String[] columns) {
            this.name = name;
            this.unique = unique;
            this.columns = columns;
        }

        /**
         * Example: a unique index idx on columns a and b of table t yields "CREATE UNIQUE INDEX IF
         * NOT EXISTS idx ON t (a, b)".
         */
        String createSql(String tableName) {
            StringBuilder sb = new StringBuilder("CREATE ").append(unique ? "UNIQUE " : "").append("INDEX IF NOT EXISTS ")
                    .append(name).append(" ON ").append(tableName).append(" (");
            for (int i = 0; i < columns.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(columns[i]);
            }
            return sb.append(")").toString();
        }
    }
}
