/*
 * Carries one read-sync entry for a chat and converts it to and from bytes. encode writes the six
 * fields into the packet and then returns super.encode(). decode lets super.decode(buf) take the
 * buffer first and then reads the fields back in the very same order. The two sequences must stay
 * in step, because a change on one side only shifts every later field.
 */
package com.sankuai.xm.base.proto.syncread;

/**
 * 单聊 同步项
 */
public class IMSyncReadItem extends com.sankuai.xm.base.proto.protobase.ShortHeaderPacket{

    private long chatId;
    private long stamp;
    private byte type;
    private short peerAppId;
    private long sts;
    private short channel;

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public byte getType() {
        return type;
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
        writeLong(chatId);
        writeLong(stamp);
        // type is a single byte and peerAppId and channel are shorts; changing a field's type here
        // means changing the matching read in decode too.
        writeByte(type);
        writeShort(peerAppId);
        writeLong(sts);
        writeShort(channel);
        return super.encode();
    }

    @Override
    public void decode(byte[] buf) {
        super.decode(buf);
        chatId = readLong();
        stamp = readLong();
        type = readByte();
        peerAppId = readShort();
        sts = readLong();
        channel = readShort();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PIMSyncReadItem{");
        sb.append("chatId=").append(chatId);
        sb.append(", stamp=").append(stamp);
        sb.append(", type=").append(type);
        sb.append(", peerAppId=").append(peerAppId);
        sb.append(", sts=").append(sts);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
