package com.sankuai.xm.im.cache.bean;

/**
 * Maps DBGroupOpposite to grp_opposite rows, keyed by msgId.
 */
public class DBGroupOpposite$$TableProxy extends BeanTableProxy<DBGroupOpposite> {
    public DBGroupOpposite$$TableProxy() {
        super(DBGroupOpposite.TABLE_NAME, DBGroupOpposite.class, "msgId");
    }
}
