package com.sankuai.xm.base.db;

/**
 * The database file is damaged (raised while upgrading it).
 */
public class DBCorruptException extends RuntimeException {
    public DBCorruptException(Throwable cause) {
        super(cause);
    }
}
