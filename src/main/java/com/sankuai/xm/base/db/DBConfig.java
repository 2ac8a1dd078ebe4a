package com.sankuai.xm.base.db;

/**
 * How a database is opened: schema version, schema callbacks and the worker thread count.
 */
public class DBConfig {
    final int version;
    final DBLifecycleCallback callback;
    int threadCount = 1;

    public DBConfig(int version, DBLifecycleCallback callback) {
        this.version = version;
        this.callback = callback;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = Math.max(1, threadCount);
    }
}
