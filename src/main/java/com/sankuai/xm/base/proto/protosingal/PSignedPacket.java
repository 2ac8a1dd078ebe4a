/*
 * Builds a CRC-framed packet with uri 1966080026 that holds a short type, a long uid and a byte
 * payload. The setters fill these fields, encode writes them in that order, and only encode is
 * overridden.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PSignedPacket extends CrcPacket {
    private short type = 0;
    private long uid = 0;
    private byte[] payload = null;

    public void setType(short type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public byte[] encode() {
        setUri(1966080026); //packet id
        writeShort(type);
        writeLong(uid);
        writeBytes(payload);
        return super.encode();
    }
}
