package com.sankuai.xm.im.cache.bean;

/**
 * A stored session (table session): its key (the SessionId key), the columns of its last
 * message, the unread count and the pin flag.
 */
public class DBSession extends DBMessage {
    public static final String TABLE_NAME = "session";
    protected String key = "";
    protected int unRead;
    protected boolean top;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public boolean isTop() {
        return top;
    }
}
