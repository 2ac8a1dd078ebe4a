/*
 * Decodes a broadcast notification carrying fromUid, toAppId, msgId and delta, read in that order
 * after the parent decode. The first three have getters, while delta is only shown by toString.
 */
package com.sankuai.xm.base.proto;

import com.sankuai.xm.base.proto.protobase.ShortHeaderPacket;

public class PubBroadcastNotify extends ShortHeaderPacket {
    private long fromUid;
    private short toAppId;
    private long msgId;
    private int delta;

    public long getFromUid() {
        return fromUid;
    }

    public short getToAppId() {
        return toAppId;
    }

    public long getMsgId() {
        return msgId;
    }

    @Override
    public void decode(byte[] bytes) {
        // The parent decode runs first, so the reads below start after the shared header handling.
        super.decode(bytes);
        fromUid = readLong();
        toAppId = readShort();
        msgId = readLong();
        delta = readInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubBroadcastNotify{");
        sb.append("fromUid=").append(fromUid);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", msgId=").append(msgId);
        sb.append(", delta=").append(delta);
        sb.append('}');
        return sb.toString();
    }
}
