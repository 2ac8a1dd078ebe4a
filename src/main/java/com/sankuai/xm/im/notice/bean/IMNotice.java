package com.sankuai.xm.im.notice.bean;

/**
 * A notice for the user: its type, the JSON data, the time it was sent and the channel.
 */
public class IMNotice {
    private int type;
    private long uid;
    private String data = "";
    private long cts;
    private short channel;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }
}
