/*
 * Builds and parses a CRC-framed packet with uri 196727 whose body is a single long timestamp.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PTimestampPacket extends CrcPacket {
    public long timestamp = 0;
    @Override
    public byte[] encode() {
        setUri(196727);
        writeLong(timestamp);
        return super.encode();
    }

    @Override
    public void decode(byte[] b) {
        super.decode(b);
        timestamp = readLong();
    }
}
