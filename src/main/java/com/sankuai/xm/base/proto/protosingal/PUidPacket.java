/*
 * Builds a CRC-framed packet with uri 196724 that carries one long uid; it overrides only encode.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PUidPacket extends CrcPacket {

    public long uid = 0;

    @Override
    public byte[] encode() {
        setUri(196724);
        writeLong(uid);
        return super.encode();
    }
}
