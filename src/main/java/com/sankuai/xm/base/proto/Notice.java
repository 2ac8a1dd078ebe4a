/*
 * Decodes a notice packet. After the parent decode, uid, type, a string payload, cts and a channel
 * short are read in sequence and exposed through getters.
 */
package com.sankuai.xm.base.proto;

import com.sankuai.xm.base.proto.protobase.ShortHeaderPacket;

/**
 * 描述: 通知
 */

public class Notice extends ShortHeaderPacket {

    private long uid;
    private int type;
    private String data;
    private long cts;
    private short channel;

    public long getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public long getCts() {
        return cts;
    }

    public short getChannel() {
        return channel;
    }

    @Override
    public void decode(byte[] bytes) {
        // The parent decode must run first. The reads after it follow the field order of the
        // packet body, so reordering them would assign bytes to the wrong fields.
        super.decode(bytes);
        uid = readLong();
        type = readInt();
        data = readString();
        cts = readLong();
        channel = readShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PNotice{");
        // getValue comes from the parent class, and its result is printed under the uri label.
        sb.append("uri='").append(getValue()).append('\'');
        sb.append("toUid=").append(uid);
        sb.append(", type=").append(type);
        sb.append(", data='").append(data).append('\'');
        sb.append(", cts=").append(cts);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
