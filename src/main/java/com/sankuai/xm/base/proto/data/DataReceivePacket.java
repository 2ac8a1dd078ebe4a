/*
 * Decodes a pushed data message: the superclass reads the short header, then the body is read in
 * fixed order as sender uid, message id, timestamp and payload.
 */
package com.sankuai.xm.base.proto.data;

import com.sankuai.xm.base.proto.protobase.ShortHeaderPacket;

/**
 * A data message pushed by the server.
 */
public class DataReceivePacket extends ShortHeaderPacket {
    private long fromUid;
    private String msgId;
    private long timestamp;
    private byte[] data;

    public long getFromUid() {
        return fromUid;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void decode(byte[] b) {
        // Consumes the header first so the reads below start at the body.
        super.decode(b);
        fromUid = readLong();
        msgId = readString();
        timestamp = readLong();
        data = readBytes();
    }
}
