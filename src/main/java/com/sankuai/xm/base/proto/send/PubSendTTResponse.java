/*
 * Decodes a reply to a sent message: super.decode(buf) runs first, then the result code, message
 * uuid, message id, cts and device type are read off the buffer in that order, and toString prints
 * them for logs.
 */
package com.sankuai.xm.base.proto.send;

/**
 * 公共消息发送响应
 */
public class PubSendTTResponse extends SendResponse {

    @Override
    public void decode(byte[] buf) {
        super.decode(buf);
        //Rescode
        rescode = readInt();
        msgUuid = readString();
        msgId = readLong();
        cts = readLong();
        deviceType = readByte();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PPubSendTTRes{");
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", rescode=").append(rescode);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", sessionSeqId=").append(sessionSeqId);
        sb.append('}');
        return sb.toString();
    }

}
