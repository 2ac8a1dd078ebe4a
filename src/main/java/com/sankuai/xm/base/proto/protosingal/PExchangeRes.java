/*
 * Builds and parses a CRC-framed packet with uri 196733 that carries an int result code and one
 * byte flag. encode's write order and decode's read order match, so the same class serves either
 * direction.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PExchangeRes extends CrcPacket {

    public int rescode;
    public byte isEncrypted;

    @Override
    public byte[] encode() {
        setUri(196733);
        writeInt(rescode);
        writeByte(isEncrypted);
        return super.encode();
    }

    @Override
    public void decode(byte[] b) {
        super.decode(b);
        rescode = readInt();
        isEncrypted = readByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PExchangeRes={");
        sb.append("rescode=").append(rescode);
        sb.append(", isencryed=").append(isEncrypted);
        sb.append('}');
        return sb.toString();
    }
}
