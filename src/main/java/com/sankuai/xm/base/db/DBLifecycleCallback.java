package com.sankuai.xm.base.db;

/**
 * Creates and migrates the schema of a database when it is opened.
 */
public interface DBLifecycleCallback {
    void onCreate(Database db);

    void onUpgrade(Database db, int oldVersion, int newVersion);

    void onDowngrade(Database db, int oldVersion, int newVersion);
}
