/*
 * Parses a CRC-framed packet whose body is a long uid followed by a short status.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PUidStatusRes extends CrcPacket {
    public long uid;
    public short status;
    @Override
    public void decode(byte[] b) {
        super.decode(b);
        uid = readLong();
        status = readShort();
    }
}
