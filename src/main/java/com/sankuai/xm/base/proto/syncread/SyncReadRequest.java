/*
 * Builds and parses a read-sync request for a user: uid, device type, an array of byte chunks and
 * a label, written in that order before super.encode() and read back in that order after
 * super.decode(buf).
 */
package com.sankuai.xm.base.proto.syncread;

/**
 * 同步请求
 */
public class SyncReadRequest extends com.sankuai.xm.base.proto.protobase.ShortHeaderPacket {

    private long uid;
    private byte deviceType;
    private byte[][] chunks;
    private String label;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public byte[][] getChunks() {
        return chunks;
    }

    public void setChunks(byte[][] chunks) {
        this.chunks = chunks;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public byte[] encode() {
        writeLong(uid);
        writeByte(deviceType);
        // chunks goes out whole as one array-of-byte-arrays value; its inner bytes are not
        // interpreted here.
        writeBytesArray(chunks);
        writeString(label);
        return super.encode();
    }

    @Override
    public void decode(byte[] buf) {
        super.decode(buf);
        uid = readLong();
        deviceType = readByte();
        chunks = readBytesArray();
        label = readString();
    }

    @Override
    public String toString() {
        // Only uid and deviceType are printed; chunks and label stay out of the log line.
        final StringBuilder sb = new StringBuilder("PSyncRead{");
        sb.append("uid=").append(uid);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }
}
