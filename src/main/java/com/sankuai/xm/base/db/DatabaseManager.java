package com.sankuai.xm.base.db;

/**
 * Database settings of the SDK. No SQLite encryption library is part of this build, so databases
 * are stored unencrypted.
 */
public class DatabaseManager {
    public static DatabaseManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final DatabaseManager INSTANCE = new DatabaseManager();
    }

    public boolean isEncryptEnabled() {
        return false;
    }

    public boolean isEncryptionEnabled() {
        return isEncryptEnabled();
    }

    /**
     * Options a session opens its database with (none beyond the defaults).
     */
    public static class Options {
    }
}
