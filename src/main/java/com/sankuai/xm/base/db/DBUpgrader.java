package com.sankuai.xm.base.db;

/**
 * Schema callbacks of a database opened with DBConfig; a downgrade keeps the schema unless
 * overridden.
 */
public abstract class DBUpgrader implements DBLifecycleCallback {
    @Override
    public void onDowngrade(Database db, int oldVersion, int newVersion) {
    }
}
