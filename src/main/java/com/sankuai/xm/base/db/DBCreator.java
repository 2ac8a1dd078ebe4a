package com.sankuai.xm.base.db;

/**
 * DBConfig with a DBHelper, bound to the proxy it opens databases for.
 */
public class DBCreator extends DBConfig {
    BaseDBProxy proxy;

    public DBCreator(int version, DBHelper helper) {
        super(version, helper);
    }

    public void setProxy(BaseDBProxy proxy) {
        this.proxy = proxy;
    }
}
