/*
 * Parses a CRC-framed packet whose body is a long sessionId followed by two shorts; it overrides
 * only decode.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PSessionInfo extends CrcPacket {
    public long sessionId = 0;
    public short typeA = 0;
    public short typeB = 0;
    @Override
    public void decode(byte[] b) {
        super.decode(b);
        sessionId = readLong();
        typeA = readShort();
        typeB = readShort();
    }
}
