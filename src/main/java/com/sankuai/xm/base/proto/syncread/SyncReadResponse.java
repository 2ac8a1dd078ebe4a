/*
 * Parses the reply to a read-sync request: after super.decode(buf) runs, the message uuid is read
 * as a string; there is no encode, so this packet is only received.
 */
package com.sankuai.xm.base.proto.syncread;

/**
 * 同步响应
 */
public class SyncReadResponse extends com.sankuai.xm.base.proto.protobase.ShortHeaderPacket {

    private String msgUuid;

    public String getMsgUuid() {
        return msgUuid;
    }

    @Override
    public void decode(byte[] buf) {
        super.decode(buf);
        msgUuid = readString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PSyncReadRes{");
        sb.append("msgUuid=").append(msgUuid);
        sb.append('}');
        return sb.toString();
    }
}
