package com.sankuai.xm.im.cache.bean;

/**
 * Maps DBPubOpposite to pub_opposite rows, keyed by chatKey.
 */
public class DBPubOpposite$$TableProxy extends BeanTableProxy<DBPubOpposite> {
    public DBPubOpposite$$TableProxy() {
        super(DBPubOpposite.TABLE_NAME, DBPubOpposite.class, "chatKey");
    }
}
