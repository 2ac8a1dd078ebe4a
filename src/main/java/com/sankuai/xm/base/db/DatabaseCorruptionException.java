package com.sankuai.xm.base.db;

/**
 * SQLite found the database file damaged.
 */
public class DatabaseCorruptionException extends RuntimeException {
    public DatabaseCorruptionException(Throwable cause) {
        super(cause);
    }
}
