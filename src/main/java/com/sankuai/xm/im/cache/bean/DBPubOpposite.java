package com.sankuai.xm.im.cache.bean;

/**
 * How far the other side of a pub session has read it (table pub_opposite): the server time of
 * the last message read.
 */
public class DBPubOpposite {
    public static final String TABLE_NAME = "pub_opposite";
    protected String chatKey = "";
    protected long sts;

    public static DBPubOpposite create(String chatKey, long sts) {
        DBPubOpposite opposite = new DBPubOpposite();
        opposite.chatKey = chatKey;
        opposite.sts = sts;
        return opposite;
    }
}
