package com.sankuai.xm.base.proto.send;

import com.sankuai.xm.base.proto.protobase.ShortHeaderPacket;

/**
 * Server answer to a sent message: result code, message uuid and id, server time.
 */
public class SendResponse extends ShortHeaderPacket {
    protected int rescode;
    protected String msgUuid;
    protected long msgId;
    protected long cts;
    protected byte deviceType;
    protected long sessionSeqId;

    public int getRescode() {
        return rescode;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getCts() {
        return cts;
    }
}
