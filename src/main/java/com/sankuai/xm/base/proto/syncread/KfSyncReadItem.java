/*
 * Carries one read-sync entry that names the peer by uid and converts it to and from bytes. encode
 * writes chat id, peer uid, peer app id, sts and channel before returning super.encode(), and
 * decode reads them back in that order after super.decode(buf).
 */
package com.sankuai.xm.base.proto.syncread;

/**
 * 同步项
 */
public class KfSyncReadItem extends com.sankuai.xm.base.proto.protobase.ShortHeaderPacket {

    private long chatId;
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

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public byte[] encode() {
        // This order is the wire layout and must mirror decode; peerUid sits between the longs
        // chatId and sts, so swapping two reads would still compile but mix up the values.
        writeLong(chatId);
        writeLong(peerUid);
        writeShort(peerAppId);
        writeLong(sts);
        writeShort(channel);
        return super.encode();
    }

    @Override
    public void decode(byte[] buf) {
        super.decode(buf);
        chatId = readLong();
        peerUid = readLong();
        peerAppId = readShort();
        sts = readLong();
        channel = readShort();
    }

    @Override
    public String toString() {
        // toString lists sts before peerUid, unlike the wire order, so the log line does not show
        // the byte layout.
        StringBuilder sb = new StringBuilder("PKFSyncReadItem{");
        sb.append("chatId=").append(chatId);
        sb.append(", sts=").append(sts);
        sb.append(", peerUid=").append(peerUid);
        sb.append(", peerAppId=").append(peerAppId);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
