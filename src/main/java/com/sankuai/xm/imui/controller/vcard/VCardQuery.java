package com.sankuai.xm.imui.controller.vcard;

/**
 * Which card to look up: the uid, its kind (1 user, 2 group, 3 public account, 4 customer
 * service) and the app it belongs to.
 */
public class VCardQuery {
    private long uid;
    private int bizType;
    private short appId;

    public static VCardQuery create(long uid, int bizType, short appId) {
        VCardQuery query = new VCardQuery();
        query.uid = uid;
        query.bizType = bizType;
        query.appId = appId;
        return query;
    }

    public long getUid() {
        return uid;
    }

    public int getBizType() {
        return bizType;
    }

    public short getAppId() {
        return appId;
    }
}
