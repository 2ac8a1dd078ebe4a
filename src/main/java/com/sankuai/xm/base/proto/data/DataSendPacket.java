/*
 * Collects the fields of an outgoing data message through setters and encodes them in a fixed
 * order: sender, app id, type, payload, recipient count and ids, and timestamp.
 */
package com.sankuai.xm.base.proto.data;

import com.sankuai.xm.base.proto.protobase.ShortHeaderPacket;

/**
 * A data message sent to one or more users.
 */
public class DataSendPacket extends ShortHeaderPacket {
    private long fromUid;
    private short appId;
    private byte type;
    private byte[] data;
    private long[] toUids = new long[0];
    private long timestamp;

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public void setAppId(short appId) {
        this.appId = appId;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setToUids(long[] toUids) {
        // A null list becomes empty, so encode writes a count of 0.
        this.toUids = toUids == null ? new long[0] : toUids;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public byte[] encode() {
        writeLong(fromUid);
        writeShort(appId);
        writeByte(type);
        writeBytes(data);
        // The count is written before the ids so the reader knows how many longs follow; two
        // recipients give 4 + 16 bytes.
        writeInt(toUids.length);
        for (long uid : toUids) {
            writeLong(uid);
        }
        writeLong(timestamp);
        // The body is written first; the superclass encode comes last.
        return super.encode();
    }
}
