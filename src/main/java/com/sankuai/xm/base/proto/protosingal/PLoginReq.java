package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

/**
 * Encode only. uid, type and version come first, platform sits between the strings, and the
 * receiver depends on this order.
 */
public class PLoginReq extends CrcPacket {
    public long uid = 0;
    public short type = 0;
    public int version = 0;
    public String cookie = null;
    public String deviceData = null;
    public String alToken = null;
    public short platform = 0;
    public String extra1 = null;
    public String extra2 = null;

    @Override
    public byte[] encode() {
        setUri(196719);
        writeLong(uid);
        writeShort(type);
        writeInt(version);
        writeString(cookie);
        writeString(deviceData);
        writeString(alToken);
        writeShort(platform);
        writeString(extra1);
        writeString(extra2);
        return super.encode();
    }
}
