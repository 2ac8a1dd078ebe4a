package com.sankuai.xm.im.cache.bean;

/**
 * How many group members have read a sent group message, and how many not (table grp_opposite).
 */
public class DBGroupOpposite {
    public static final String TABLE_NAME = "grp_opposite";
    protected long msgId;
    protected int readCount;
    protected int unreadCount;

    public static DBGroupOpposite create(long msgId, int readCount, int unreadCount) {
        DBGroupOpposite opposite = new DBGroupOpposite();
        opposite.msgId = msgId;
        opposite.readCount = readCount;
        opposite.unreadCount = unreadCount;
        return opposite;
    }
}
