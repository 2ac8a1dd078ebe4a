/*
 * Builds and parses a CRC-framed packet with uri 196732. Its body is a short key type followed by
 * two byte arrays. encode writes keyType, key and extern before super.encode adds the header and
 * checksum, and decode reads them back in that order after the header.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PExchangeReq extends CrcPacket {

    public short keyType;
    public byte[] key;
    public byte[] extern;

    @Override
    public byte[] encode() {
        setUri(196732);
        writeShort(keyType);
        writeBytes(key);
        writeBytes(extern);
        return super.encode();
    }

    @Override
    public void decode(byte[] b) {
        super.decode(b);
        keyType = readShort();
        key = readBytes();
        extern = readBytes();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PExchangeReq={");
        sb.append("keyType=").append(keyType);
        sb.append(", key=").append(key);
        sb.append(", extern=").append(extern);
        sb.append('}');
        return sb.toString();
    }
}
