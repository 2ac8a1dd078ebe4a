/*
 * Builds TinyOrm table descriptions and row conversions by reflection over a bean class, so each
 * concrete proxy only names its table, key column and indexes. The constructor collects the column
 * fields once, and create, insert, update, query and where all walk that same list. Values go to
 * ContentValues by runtime type and come back from a Cursor by declared field type. The key column
 * is taken out of updates and, as a quoted literal, builds the where clause.
 */
package com.sankuai.xm.im.cache.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.ColumnInfo;
import com.sankuai.xm.base.tinyorm.TableInfo;
import com.sankuai.xm.base.tinyorm.TableProxy;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Table proxy of an IM bean: every instance field of the bean and its superclasses is a column
 * of the same name (superclass fields first), one of them the primary key. Indexes are given as
 * "name:column,column".
 */
public abstract class BeanTableProxy<T> implements TableProxy<T> {
    private final String table;
    private final Class<T> beanClass;
    private final String idColumn;
    private final String[] indexes;
    /**
     * Columns in the order of the class chain, topmost class below Object first. The list is
     * filled once in the constructor and only read afterwards.
     */
    private final List<Field> fields = new ArrayList<>();

    protected BeanTableProxy(String table, Class<T> beanClass, String idColumn, String... indexes) {
        this.table = table;
        this.beanClass = beanClass;
        this.idColumn = idColumn;
        this.indexes = indexes;
        List<Class<?>> chain = new ArrayList<>();
        // Each class is inserted at the front, so the topmost class below Object ends up first.
        // For DBSession, the fields of Message come before those of DBMessage, which come before
        // those of DBSession.
        for (Class<?> c = beanClass; c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields such as TABLE_NAME, transient fields and synthetic fields are not
                // columns. setAccessible lets the protected bean fields be read and written.
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
    }

    /**
     * Any type not listed, including boxed types and byte[], gets 9.
     */
    private static int typeCode(Class<?> type) {
        if (type == String.class) {
            return 1;
        } else if (type == boolean.class) {
            return 2;
        } else if (type == double.class) {
            return 4;
        } else if (type == long.class) {
            return 5;
        } else if (type == int.class) {
            return 6;
        } else if (type == short.class) {
            return 7;
        } else if (type == byte.class) {
            return 8;
        }
        return 9;
    }

    @Override
    public TableInfo create(T tableObject) {
        TableInfo info = new TableInfo(table, beanClass);
        for (Field f : fields) {
            ColumnInfo column = new ColumnInfo(f.getName(), typeCode(f.getType()));
            // A key is set only when some field has exactly the idColumn name.
            if (f.getName().equals(idColumn)) {
                info.setPrimaryKey(column);
            }
            info.addColumn(f.getName(), column);
        }
        for (String index : indexes) {
            // An entry is split at ':' and then at ','. For example,
            // "grp_session_sts_index:chatId,channel,sts" gives a non-unique index on three
            // columns. An entry without ':' throws ArrayIndexOutOfBoundsException.
            String[] parts = index.split(":");
            info.addIndex(parts[0], false, parts[1].split(","));
        }
        return info;
    }

    /**
     * Chooses the stored form from the value's runtime type: null becomes SQL NULL, Boolean
     * becomes 1 or 0, and Double is kept. Any other Number is widened to long. Everything else is
     * cast to byte[], so a field of another type throws ClassCastException.
     */
    private void put(ContentValues values, Field f, Object bean) {
        try {
            Object v = f.get(bean);
            String name = f.getName();
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof String) {
                values.put(name, (String) v);
            } else if (v instanceof Boolean) {
                values.put(name, (Boolean) v ? 1 : 0);
            } else if (v instanceof Double) {
                values.put(name, (Double) v);
            } else if (v instanceof Number) {
                values.put(name, ((Number) v).longValue());
            } else {
                values.put(name, (byte[]) v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ContentValues insert(T tableObject) {
        ContentValues values = new ContentValues();
        for (Field f : fields) {
            put(values, f, tableObject);
        }
        return values;
    }

    /**
     * The given columns (every column but the key when null); unknown names are ignored.
     */
    @Override
    public ContentValues update(T tableObject, String[] columns) {
        // Null means every column. The key column is always left out, so an update never rewrites
        // the key.
        Set<String> wanted = columns == null ? null : new HashSet<>(Arrays.asList(columns));
        ContentValues values = new ContentValues();
        for (Field f : fields) {
            if (!f.getName().equals(idColumn) && (wanted == null || wanted.contains(f.getName()))) {
                put(values, f, tableObject);
            }
        }
        return values;
    }

    @Override
    public T query(Cursor cursor) {
        try {
            // Needs an accessible no-argument constructor. A column missing from the cursor, or
            // holding SQL NULL, leaves the field at its initializer; for example, content stays
            // "".
            T bean = beanClass.newInstance();
            for (Field f : fields) {
                int index = cursor.getColumnIndex(f.getName());
                if (index == -1 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = f.getType();
                if (type == String.class) {
                    f.set(bean, cursor.getString(index));
                } else if (type == boolean.class) {
                    f.setBoolean(bean, cursor.getInt(index) != 0);
                } else if (type == double.class) {
                    f.setDouble(bean, cursor.getDouble(index));
                } else if (type == long.class) {
                    f.setLong(bean, cursor.getLong(index));
                } else if (type == int.class) {
                    f.setInt(bean, cursor.getInt(index));
                } else if (type == short.class) {
                    f.setShort(bean, cursor.getShort(index));
                } else if (type == byte.class) {
                    // The byte is read as an int and narrowed.
                    f.setByte(bean, (byte) cursor.getInt(index));
                } else {
                    f.set(bean, cursor.getBlob(index));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The key column equal to the bean's key, as a quoted literal (quotes doubled).
     */
    @Override
    public String where(T tableObject) {
        for (Field f : fields) {
            if (f.getName().equals(idColumn)) {
                try {
                    // The key is turned to text and its single quotes are doubled. For example,
                    // "a'b" gives key='a''b', and msgId 42 gives msgId='42'.
                    return idColumn + "='" + String.valueOf(f.get(tableObject)).replace("'", "''") + "'";
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Reached when no field carries the idColumn name.
        throw new IllegalStateException("no key column " + idColumn);
    }
}
