package com.sankuai.xm.base.db;

/**
 * An opened database of a proxy: its name, version and connection.
 */
public class DBHandler {
    private final String name;
    private final int version;
    private final Database database;

    DBHandler(String name, int version, Database database) {
        this.name = name;
        this.version = version;
        this.database = database;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public Database getDatabase() {
        return database;
    }
}
