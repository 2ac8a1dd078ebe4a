/*
 * Builds a short-header packet with value 131093 and overrides only encode. The body is count,
 * timestamp, flag, level, locale, the two size codes, model and brand, written in that order.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.ShortHeaderPacket;

public class PSettingsReq extends ShortHeaderPacket {

    public int count = 0;
    public long timestamp = 0;
    public short flag = 0;
    public int level = 0;
    public String locale = "";
    public short widthCode;
    public short heightCode;
    public String model;
    public String brand;

    @Override
    public byte[] encode() {
        // Must be set before super.encode, which copies value into the header.
        setValue(131093);
        writeInt(count);
        writeLong(timestamp);
        writeShort(flag);
        writeInt(level);
        writeString(locale);
        writeShort(widthCode);
        writeShort(heightCode);
        writeString(model);
        writeString(brand);
        return super.encode();
    }
}
