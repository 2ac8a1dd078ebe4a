package com.sankuai.xm.base.tinyorm;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps one entity class to and from table rows; implemented by the X$$TableProxy classes that
 * TableInfoRegistry loads by name.
 */
public interface TableProxy<T> {
    TableInfo create(T tableObject);

    ContentValues insert(T tableObject);

    ContentValues update(T tableObject, String[] columns);

    T query(Cursor cursor);

    String where(T tableObject);
}
