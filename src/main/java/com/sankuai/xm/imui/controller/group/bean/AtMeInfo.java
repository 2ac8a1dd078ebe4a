package com.sankuai.xm.imui.controller.group.bean;

/**
 * A group message that mentions the user (table at_me_info, one row per message uuid): the
 * group, the message, who sent it, how it mentions the user (1 by uid, 2 @all) and when.
 */
public class AtMeInfo {
    public static final String TABLE_NAME = "at_me_info";
    private String uuid = "";
    private long gid;
    private long msgId;
    private long fromUid;
    private String fromName;
    private int type;
    private long time_stamp;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimeStamp() {
        return time_stamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.time_stamp = timeStamp;
    }
}
