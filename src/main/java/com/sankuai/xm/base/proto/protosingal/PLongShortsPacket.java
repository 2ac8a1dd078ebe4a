/*
 * Parses a CRC-framed packet whose body is one long followed by two shorts; it overrides only
 * decode.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PLongShortsPacket extends CrcPacket {
    public long value = 0;
    public short flagA = 0;
    public short flagB = 0;
    @Override
    public void decode(byte[] b) {
        super.decode(b);
        value = readLong();
        flagA = readShort();
        flagB = readShort();
    }
}
