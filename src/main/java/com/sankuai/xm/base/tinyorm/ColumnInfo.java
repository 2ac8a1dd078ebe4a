/*
 * Describes one table column and renders its definition for a CREATE TABLE statement. The name and
 * type code are fixed at construction. The primary key flag and a Constraint of auto-increment and
 * not-null flags are set afterwards, and toSql turns them into SQL.
 */
package com.sankuai.xm.base.tinyorm;

import com.sankuai.xm.tinyormapt.entity.SqlTypes;

/**
 * A column: name, value type code (see SqlTypes) and constraint.
 */
public class ColumnInfo {
    private final String name;
    private final int type;
    private boolean primaryKey;
    private Constraint constraint;

    public ColumnInfo(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Constraint getConstraint() {
        return constraint;
    }

    public void setConstraint(Constraint constraint) {
        this.constraint = constraint;
    }

    /**
     * Options and IdOptions add nothing to Constraint; both setters replace any constraint set
     * before, including a not-null flag from setNullable.
     */
    public void setOptions(Options options) {
        setConstraint(options);
    }

    public void setIdOptions(IdOptions options) {
        setConstraint(options);
    }

    /**
     * Creates a constraint only if none exists, so a later setOptions or setIdOptions discards
     * this flag.
     */
    public void setNullable(boolean nullable) {
        if (constraint == null) {
            constraint = new Constraint();
        }
        constraint.setNotNull(!nullable);
    }

    String toSql() {
        StringBuilder sb = new StringBuilder(name).append(SqlTypes.toSqlType(type));
        if (primaryKey) {
            sb.append("PRIMARY KEY ");
            // AUTOINCREMENT is written only together with PRIMARY KEY; an auto-increment flag on a
            // column that is not the key is ignored.
            if (constraint != null && constraint.isAutoIncrement()) {
                sb.append("AUTOINCREMENT ");
            }
        }
        if (constraint != null && constraint.isNotNull()) {
            sb.append("NOT NULL ");
        }
        // trim removes the trailing space left by the last keyword.
        return sb.toString().trim();
    }

    public static class Constraint {
        private boolean autoIncrement;
        private boolean notNull;

        public boolean isAutoIncrement() {
            return autoIncrement;
        }

        public void setAutoIncrement(boolean autoIncrement) {
            this.autoIncrement = autoIncrement;
        }

        public boolean isNotNull() {
            return notNull;
        }

        public void setNotNull(boolean notNull) {
            this.notNull = notNull;
        }
    }

    public static class Options extends Constraint {
    }

    public static class IdOptions extends Constraint {
    }
}
