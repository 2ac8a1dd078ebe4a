/*
 * Carries one read-sync entry that holds both a stamp and type and the peer's uid, and converts it
 * to and from bytes. encode writes seven fields before returning super.encode(), and decode reads
 * them back in the same order after super.decode(buf), so the two methods describe one wire
 * layout.
 */
package com.sankuai.xm.base.proto.syncread;

/**
 * 公共 同步项
 */
public class PubSyncReadItem extends com.sankuai.xm.base.proto.protobase.ShortHeaderPacket {

    private long chatId;
    private long stamp;
    private byte type;
    private long peerUid;
    private short peerAppId;
    private long sts;
    private short channel;

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public byte[] encode() {
        // Order matters: the single byte type sits between stamp and peerUid, and moving it on one
        // side only would shift every following read.
        writeLong(chatId);
        writeLong(stamp);
        writeByte(type);
        writeLong(peerUid);
        writeShort(peerAppId);
        writeLong(sts);
        writeShort(channel);
        return super.encode();
    }

    @Override
    public void decode(byte[] buf) {
        super.decode(buf);
        // Each read takes the next value from where super.decode left the buffer, so these reads
        // pair one to one with the writes in encode.
        chatId = readLong();
        stamp = readLong();
        type = readByte();
        peerUid = readLong();
        peerAppId = readShort();
        sts = readLong();
        channel = readShort();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PPubSyncReadItem{");
        sb.append("chatId=").append(chatId);
        sb.append(", stamp=").append(stamp);
        sb.append(", type=").append(type);
        sb.append(", peerUid=").append(peerUid);
        sb.append(", peerAppId=").append(peerAppId);
        sb.append(", sts=").append(sts);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
