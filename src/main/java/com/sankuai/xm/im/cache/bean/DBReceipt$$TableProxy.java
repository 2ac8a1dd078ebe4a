package com.sankuai.xm.im.cache.bean;

/**
 * Maps DBReceipt to receipt_info rows, keyed by msgUuid.
 */
public class DBReceipt$$TableProxy extends BeanTableProxy<DBReceipt> {
    public DBReceipt$$TableProxy() {
        super(DBReceipt.TABLE_NAME, DBReceipt.class, "msgUuid");
    }
}
