/*
 * Frames a packet with a 10-byte header and no checksum: an int length, an int value and short
 * flags. Subclasses set value, write their body and call encode, which writes the header at
 * offsets 0, 4 and 8. decode reads the same three fields in order, and subclasses then read their
 * body.
 */
package com.sankuai.xm.base.proto.protobase;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ShortHeaderPacket extends BasePacket {
    private int length;
    private int value;
    private short flags;

    public int getValue(){
        return value;
    }

    public void setValue(int value){
        this.value = value;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public short getFlags() {
        return flags;
    }

    @Override
    public byte[] encode(){
        finishBody(0);
        // The length counts from offset 0, so it covers both header and body.
        length = outBuffer.position();
        outBuffer.putInt(0,length);
        outBuffer.putInt(4,value);
        outBuffer.putShort(8,flags);
        byte[] buffer = new byte[length];
        ((Buffer) outBuffer).position(0);
        outBuffer.get(buffer);
        outBuffer = null;
        return buffer;
    }

    @Override
    public void decode(byte[] b) {
        inBuffer = ByteBuffer.wrap(b);
        length = readInt();
        value = readInt();
        flags = readShort();
    }

    @Override
    public void setBuffer(ByteBuffer buffer) {
        this.inBuffer = buffer;
    }

    @Override
    public int getSize(){
        return 10;
    }
}
