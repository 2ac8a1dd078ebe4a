package com.sankuai.xm.im.cache.bean;

/**
 * How far the user has read a session (table msg_sync_read): the server time of the last message
 * read, and when that was set.
 */
public class DBSyncRead {
    public static final String TABLE_NAME = "msg_sync_read";
    protected String chatKey = "";
    protected short peerAppid;
    protected short channel;
    protected long sts;
    protected long uts;

    public static DBSyncRead create(String chatKey, short peerAppid, short channel, long sts, long uts) {
        DBSyncRead read = new DBSyncRead();
        read.chatKey = chatKey;
        read.peerAppid = peerAppid;
        read.channel = channel;
        read.sts = sts;
        read.uts = uts;
        return read;
    }

    public long getSts() {
        return sts;
    }
}
