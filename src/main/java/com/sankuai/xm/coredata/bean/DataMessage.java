/*
 * Plain holder for a data message with getters and setters and no checks: sender and receiver
 * uids, message id, timestamp and raw payload.
 */
package com.sankuai.xm.coredata.bean;

/**
 * A data (non-chat) message between two users: raw bytes with sender, receiver, id and time.
 */
public class DataMessage {
    private long fromUid;
    private long toUid;
    private String msgId;
    private long timestamp;
    /**
     * setData stores the array it is given and getData returns that same array, so callers share
     * it.
     */
    private byte[] data;

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
