/*
 * Builds and parses a CRC-framed packet with uri 196728. Its body is two longs, firstValue then
 * secondValue, in the same order for encode and decode.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PLongPairPacket extends CrcPacket {
    public long firstValue = 0;
    public long secondValue = 0;
    @Override
    public byte[] encode() {
        setUri(196728);
        writeLong(firstValue);
        writeLong(secondValue);
        return super.encode();
    }
    @Override
    public void decode(byte[] b) {
        super.decode(b);
        firstValue = readLong();
        secondValue = readLong();

    }
}
