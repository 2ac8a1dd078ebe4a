package com.sankuai.xm.base.db;

/**
 * A database task failed.
 */
public class DBException extends RuntimeException {
    public DBException(Throwable cause) {
        super(cause);
    }
}
