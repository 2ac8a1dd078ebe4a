package com.sankuai.xm.im.cache.bean;

/**
 * Maps DBSyncRead to msg_sync_read rows, keyed by chatKey.
 */
public class DBSyncRead$$TableProxy extends BeanTableProxy<DBSyncRead> {
    public DBSyncRead$$TableProxy() {
        super(DBSyncRead.TABLE_NAME, DBSyncRead.class, "chatKey");
    }
}
