/*
 * Reads an int, a short and a string, from a wrapped byte array or from a buffer attached through
 * setBuffer.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.ShortHeaderPacket;

import java.nio.ByteBuffer;

public class IntShortStrPacket extends ShortHeaderPacket{
    public int number;
    public short port;
    public String name;

    @Override
    public void decode(byte[] payload){
        // Unlike the parent, this reads no 10-byte header; the payload starts directly with
        // number.
        super.setBuffer(ByteBuffer.wrap(payload));
        number = readInt();
        port = readShort();
        name = readString();
    }

    @Override
    public void setBuffer(ByteBuffer buffer) {
        super.setBuffer(buffer);
        // Parses as soon as the buffer is attached, starting from the buffer's current read point.
        number = readInt();
        port = readShort();
        name = readString();
    }
}
