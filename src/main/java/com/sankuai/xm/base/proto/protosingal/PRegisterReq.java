/*
 * Builds a CRC-framed registration request with uri 196721 and overrides only encode. Four strings
 * come first, then platform, clientVersion and netType, then two extra strings. All are written
 * before super.encode adds the header and checksum.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PRegisterReq extends CrcPacket {
    public String token = null;
    public String deviceId = null;
    public String appName = null;
    public String osVersion = null;
    public short platform = 0;
    public int clientVersion = 0;
    public short netType = 0;
    public String extra1 = null;
    public String extra2 = null;
    @Override
    public byte[] encode() {
        setUri(196721);
        writeString(token);
        writeString(deviceId);
        writeString(appName);
        writeString(osVersion);
        writeShort(platform);
        writeInt(clientVersion);
        writeShort(netType);
        writeString(extra1);
        writeString(extra2);
        return super.encode();
    }
}
