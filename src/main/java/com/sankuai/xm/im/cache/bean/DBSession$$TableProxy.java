package com.sankuai.xm.im.cache.bean;

/**
 * Maps DBSession to session rows, keyed by key.
 */
public class DBSession$$TableProxy extends BeanTableProxy<DBSession> {
    public DBSession$$TableProxy() {
        super(DBSession.TABLE_NAME, DBSession.class, "key", "session_channel_index:channel");
    }
}
